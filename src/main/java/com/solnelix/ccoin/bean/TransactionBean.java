/*
 * Read-only record of one funds entry. It is Serializable, so it can travel as an Intent extra.
 * Amount and ctime stay strings, so any formatting or arithmetic is left to the reader.
 */
package com.solnelix.ccoin.bean;

import java.io.Serializable;

/**
 * One funds record; type 1 is income, 2 expenditure.
 */
public class TransactionBean implements Serializable{
    private String id;
    private int type;
    private String amount;
    private String from_user_id;
    private String ctime;
    private String intro;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public String getCtime() {
        return ctime;
    }

    public String getIntro() {
        return intro;
    }
}
