// Stands in for the app's API server: the WxAPI endpoints over HTTP, state kept in memory.
package com.solnelix.ccoin.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class ApiServer implements HttpHandler {

    static class Account {
        String sid, mobile, password, code = "", url = "";
        BigDecimal balance;
        Account inviter;
        boolean bound;
        int status, invited, active;
        final List<Record> funds = new ArrayList<>();
        final List<Message> messages = new ArrayList<>();
    }

    // Fields named as in TransactionBean
    static class Record {
        String id, amount, from_user_id, ctime, intro;
        int type;
    }

    // payer null: the welcome message
    static class Message {
        String payer, amount, to, time, url;
    }

    static class Refused extends RuntimeException {
        final int errno;

        Refused(int errno, String msg) {
            super(msg);
            this.errno = errno;
        }
    }

    private final Properties settings;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new SecureRandom();
    private final Map<String, Account> byMobile = new HashMap<>(), bySid = new HashMap<>(),
            byToken = new HashMap<>(), byCode = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), outbox = new HashMap<>();
    private HttpServer server;
    private int nextSid = 100001, nextId = 1;
    // the request being handled
    private Map<String, String> p;
    private boolean en;

    public ApiServer(Properties settings) {
        this.settings = settings;
    }

    public ApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(set("port", "8080"))), 0);
        server.createContext("/api/", this);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String smsCode(String mobile) {
        return outbox.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ApiServer(System.getProperties()).start().url());
    }

    private String set(String key, String def) {
        return settings.getProperty(key, def);
    }

    private String f(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private int n(String key, int def) {
        return p.containsKey(key) ? Integer.parseInt(f(key)) : def;
    }

    private String t(String zh, String english) {
        return en ? english : zh;
    }

    private void check(boolean ok, String zh, String english) {
        if (!ok)
            throw new Refused(1, t(zh, english));
    }

    private static void parse(String s, Map<String, String> into) {
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String lang = ex.getRequestHeaders().getFirst("Accept-Language");
        en = p.containsKey("language") ? "2".equals(p.get("language")) : lang != null && lang.startsWith("en");
        String path = ex.getRequestURI().getPath().substring(5);
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            String pkg = set("package_file", null);
            if (pkg != null && path.equals("package/" + new File(pkg).getName())) {
                send(ex, "application/vnd.android.package-archive", Files.readAllBytes(new File(pkg).toPath()));
                return;
            }
            if (path.equals("page/welcome")) {
                String title = t("欢迎", "Welcome");
                send(ex, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h3>" + title + "</h3><p>" + t("感谢您的注册，完成认证后即可使用全部功能。",
                        "Thanks for signing up. Get certified to use every feature.") + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object result = answer(path);
            answer.put("errno", 0);
            answer.put("errmsg", t("成功", "Success"));
            answer.put("result", result);
        } catch (Refused e) {
            answer.put("errno", e.errno);
            answer.put("errmsg", e.getMessage());
        } catch (RuntimeException e) {
            answer.put("errno", 1);
            answer.put("errmsg", t("请求无效", "Bad request"));
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String path) {
        switch (path) {
            case "version/check":
                String pkg = set("package_file", null);
                if (pkg == null || Integer.parseInt(set("version_code", "1")) <= n("version_code", 0))
                    return null;
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("version", set("version_name", "1.0.0"));
                v.put("changelog", t("修复问题，提升体验。", "Bug fixes and improvements."));
                v.put("package_url", url() + "package/" + new File(pkg).getName());
                v.put("is_must", false);
                return v;
            case "sms/submit":
                String m = f("mobile"), type = f("type");
                check(!m.isEmpty(), "请输入手机号", "Please enter a phone number");
                check(type.equals("0") || type.equals("1"), "类型无效", "Invalid type");
                check(type.equals("0") != byMobile.containsKey(m), type.equals("0") ? "该手机号已注册" : "该手机号未注册",
                        type.equals("0") ? "This number is already registered" : "This number is not registered");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(m + "/" + type, code);
                outbox.put(m, code);
                System.out.println("SMS to " + m + ": " + code);
                return null;
            case "user/signup":
                return signup();
            case "user/login":
                return login();
        }
        Account a = byToken.get(f("token"));
        if (a == null && (path.startsWith("user/") || path.startsWith("message/")))
            throw new Refused(7, t("请重新登录", "Please log in again"));
        switch (path) {
            case "user/info":
                return info(a, f("token"));
            case "user/createinvite":
                while (a.code.isEmpty()) {
                    String c = "";
                    for (int i = 0; i < 6; i++)
                        c += "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(36));
                    if (!byCode.containsKey(c) && !c.equals(set("invite_code", "888888"))) {
                        a.code = c;
                        a.url = url() + "invite/" + c;
                        byCode.put(c, a);
                    }
                }
                Map<String, Object> inv = new LinkedHashMap<>();
                inv.put("my_invite_code", a.code);
                inv.put("my_invite_url", a.url);
                return inv;
            case "user/bindgroup":
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("is_old", a.bound ? 1 : 0);
                b.put("key", set("group_key", "ccoin-group-key"));
                if (!a.bound) {
                    a.bound = true;
                    if (a.inviter != null) {
                        a.inviter.active++;
                        status(a.inviter);
                    }
                    status(a);
                }
                return b;
            case "user/sendcoin":
                return sendcoin(a);
            case "user/funds":
                List<Record> list = new ArrayList<>();
                for (Record r : a.funds)
                    if (f("type").equals("0") || f("type").equals("" + r.type))
                        list.add(r);
                return page(list);
            case "message/list":
                List<Map<String, String>> msgs = new ArrayList<>();
                for (Message g : page(a.messages)) {
                    Map<String, String> mm = new LinkedHashMap<>();
                    mm.put("type_text", g.payer == null ? t("系统消息", "System") : t("收款", "Payment received"));
                    mm.put("content", g.payer == null ? t("欢迎加入，点击查看新手指南。", "Welcome! Tap to read the guide.")
                            : t("收到UID " + g.payer + " 转账 " + g.amount, "UID " + g.payer + " paid you " + g.amount));
                    mm.put("to_user_id", g.to);
                    mm.put("send_time", g.time);
                    mm.put("url", g.url);
                    msgs.add(mm);
                }
                return msgs;
        }
        throw new Refused(1, t("接口不存在", "Unknown request"));
    }

    // Joined the group: 4, plus one certified invitee: 2
    private static void status(Account a) {
        if (a.bound)
            a.status = a.active > 0 ? 2 : 4;
    }

    private <T> List<T> page(List<T> all) {
        int size = n("page_size", 10), from = (n("page", 1) - 1) * size;
        return from < 0 || from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private Object signup() {
        String m = f("mobile"), code = f("invite_code");
        check(!byMobile.containsKey(m), "该手机号已注册", "This number is already registered");
        check(!f("captcha").isEmpty() && f("captcha").equals(codes.get(m + "/0")), "验证码错误", "Wrong verification code");
        Account inviter = byCode.get(code);
        check(inviter != null || code.equals(set("invite_code", "888888")), "邀请码无效", "Unknown invite code");
        check(!f("password").isEmpty(), "请输入密码", "Please enter a password");
        codes.remove(m + "/0");
        Account a = new Account();
        a.sid = "" + nextSid++;
        a.mobile = m;
        a.password = f("password");
        a.balance = new BigDecimal(set("start_balance", "1000"));
        a.inviter = inviter;
        if (inviter != null)
            inviter.invited++;
        Message g = new Message();
        g.to = a.sid;
        g.time = now();
        g.url = url() + "page/welcome";
        a.messages.add(g);
        byMobile.put(m, a);
        bySid.put(a.sid, a);
        return null;
    }

    private Object login() {
        Account a = byMobile.get(f("mobile"));
        check(a != null, "该手机号未注册", "This number is not registered");
        if (!f("captcha").isEmpty()) {
            check(f("captcha").equals(codes.get(a.mobile + "/1")), "验证码错误", "Wrong verification code");
            codes.remove(a.mobile + "/1");
        } else {
            check(!f("password").isEmpty() && f("password").equals(a.password), "密码错误", "Wrong password");
        }
        String token = UUID.randomUUID().toString();
        byToken.put(token, a);
        return info(a, token);
    }

    private Object sendcoin(Account a) {
        Account to = bySid.get(f("to_user_id"));
        check(to != null, "收款账户不存在", "Unknown payee");
        check(to != a, "不能向自己付款", "You cannot pay yourself");
        BigDecimal amount;
        try {
            amount = new BigDecimal(f("amount"));
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        check(amount.signum() > 0, "金额无效", "Invalid amount");
        check(amount.compareTo(a.balance) <= 0, "余额不足", "Insufficient balance");
        a.balance = a.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        String time = now();
        a.funds.add(0, record(2, amount, to, time));
        to.funds.add(0, record(1, amount, a, time));
        Message g = new Message();
        g.payer = a.sid;
        g.amount = amount.toPlainString();
        g.to = to.sid;
        g.time = time;
        g.url = "";
        to.messages.add(0, g);
        return null;
    }

    private Record record(int type, BigDecimal amount, Account other, String time) {
        Record r = new Record();
        r.id = "" + nextId++;
        r.type = type;
        r.amount = amount.toPlainString();
        r.from_user_id = other.sid;
        r.ctime = time;
        r.intro = f("notes");
        return r;
    }

    private Map<String, Object> info(Account a, String token) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("token", token);
        u.put("sid", a.sid);
        u.put("mobile", a.mobile);
        u.put("balance", a.balance.toPlainString());
        u.put("my_invite_code", a.code);
        u.put("my_invite_url", a.url);
        u.put("qr_code", a.url);
        u.put("group_qrcode", "");
        u.put("group_apply_status", a.status);
        u.put("recommended_num", "" + a.invited);
        u.put("active_num", "" + a.active);
        u.put("recommended_income", "0");
        u.put("authentication_process", t("1. 点击下方按钮加入官方QQ群<br/>2. 在群内发送您的UID<br/>3. 邀请一位好友完成认证，资产即可解冻",
                "1. Tap the button below to join the official QQ group<br/>2. Send your UID in the group<br/>"
                        + "3. Invite one friend who gets certified to unfreeze your assets"));
        u.put("add_weixin_group", t("加入官方QQ群，完成<b>身份认证</b>。", "Join the official QQ group to get <b>certified</b>."));
        u.put("how_to_add_weixin_group", t("点击“进入”打开QQ申请入群。", "Tap Enter to open QQ and ask to join."));
        u.put("active_content", t("好友使用您的邀请码注册并完成认证，即为一位<b>有效邀请</b>。",
                "A friend who signs up with your code and gets certified is an <b>active invite</b>."));
        u.put("npc_value", t("邀请好友，共享奖励", "Invite friends and share the rewards"));
        u.put("note", t("请妥善保管您的账户与密码。", "Keep your account and password safe."));
        return u;
    }
}
