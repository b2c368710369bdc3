/*
 * Holds the is_old flag and the key read from a response, exposed through getters only.
 */
package com.solnelix.ccoin.bean;

public class CertificationBean {
    private int is_old;
    private String key;

    public int getIs_old() {
        return is_old;
    }

    public String getKey() {
        return key;
    }
}
