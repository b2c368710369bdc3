/*
 * Serializable holder for an invite code and an invite URL, each a plain String with a getter and
 * setter and no checks; both stay null until set.
 */
package com.solnelix.ccoin.bean;

import java.io.Serializable;

public class InviteBean implements Serializable{

    private String my_invite_code;
    private String my_invite_url;

    public String getMy_invite_code() {
        return my_invite_code;
    }

    public void setMy_invite_code(String my_invite_code) {
        this.my_invite_code = my_invite_code;
    }

    public String getMy_invite_url() {
        return my_invite_url;
    }

    public void setMy_invite_url(String my_invite_url) {
        this.my_invite_url = my_invite_url;
    }
}
