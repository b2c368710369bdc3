/*
 * Serializable snapshot of one user's account data, kept as plain fields with get/set pairs and no
 * logic. The fragments here read it from the application object. ActivitiesFragment shows the
 * invite, count and income fields and renders npc_value and active_content as HTML.
 * CertificationFragment renders authentication_process and add_weixin_group as HTML. Nothing
 * checks values, so an unset field stays null, or 0 for the two int fields.
 */
package com.solnelix.ccoin.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable{

    private String token;
    /**
     * Counts and amounts such as balance, active_num, recommended_num and recommended_income are
     * kept as Strings, so screens show them verbatim and any arithmetic would need parsing first.
     */
    private String balance;
    private String active_num;
    private String my_invite_code;
    private String my_invite_url;
    private String recommended_num;
    private String recommended_income;
    private String qr_code;
    private String mobile;
    /**
     * One of only two int fields; it reads 0 when never set, which callers cannot tell apart from
     * a real 0 status.
     */
    private int group_apply_status;
    /**
     * Read by CertificationFragment and passed through Html.fromHtml, as add_weixin_group is, so
     * it may carry markup.
     */
    private String authentication_process;
    private String add_weixin_group;
    private String how_to_add_weixin_group;
    private String sid;
    private String group_qrcode;
    private String active_content;
    /**
     * Rendered by ActivitiesFragment through Html.fromHtml and then flattened to plain text there.
     */
    private String npc_value;
    private String note;
    /**
     * The only camelCase field; like group_apply_status it is a primitive and defaults to 0.
     */
    private int countDown;

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNpc_value() {
        return npc_value;
    }

    public void setNpc_value(String npc_value) {
        this.npc_value = npc_value;
    }

    public String getAdd_weixin_group() {
        return add_weixin_group;
    }

    public void setAdd_weixin_group(String add_weixin_group) {
        this.add_weixin_group = add_weixin_group;
    }

    public String getHow_to_add_weixin_group() {
        return how_to_add_weixin_group;
    }

    public void setHow_to_add_weixin_group(String how_to_add_weixin_group) {
        this.how_to_add_weixin_group = how_to_add_weixin_group;
    }

    public String getAuthentication_process() {
        return authentication_process;
    }

    public void setAuthentication_process(String authentication_process) {
        this.authentication_process = authentication_process;
    }

    public String getGroup_qrcode() {
        return group_qrcode;
    }

    public void setGroup_qrcode(String group_qrcode) {
        this.group_qrcode = group_qrcode;
    }

    public String getActive_content() {
        return active_content;
    }

    public void setActive_content(String active_content) {
        this.active_content = active_content;
    }

    public int getGroup_apply_status() {
        return group_apply_status;
    }

    public void setGroup_apply_status(int group_apply_status) {
        this.group_apply_status = group_apply_status;
    }

    public String getActive_num() {
        return active_num;
    }

    public void setActive_num(String active_num) {
        this.active_num = active_num;
    }

    public String getMy_invite_code() {
        return my_invite_code;
    }

    public void setMy_invite_code(String my_invite_code) {
        this.my_invite_code = my_invite_code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRecommended_income() {
        return recommended_income;
    }

    public void setRecommended_income(String recommended_income) {
        this.recommended_income = recommended_income;
    }

    public String getRecommended_num() {
        return recommended_num;
    }

    public void setRecommended_num(String recommended_num) {
        this.recommended_num = recommended_num;
    }

    public String getQr_code() {
        return qr_code;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public String getMy_invite_url() {
        return my_invite_url;
    }

    public void setMy_invite_url(String my_invite_url) {
        this.my_invite_url = my_invite_url;
    }
}
