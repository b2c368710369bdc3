/*
 * Holds one message as delivered: type text, content, recipient id, send time and url. All are
 * strings kept exactly as received and exposed through getters only.
 */
package com.solnelix.ccoin.bean;

public class MessageBean {
    private String type_text;
    private String content;
    private String to_user_id;
    private String send_time;
    private String url;

    public String getType_text() {
        return type_text;
    }

    public String getContent() {
        return content;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getUrl() {
        return url;
    }
}
