/*
 * Read-only bean for one expert contact. Its six string fields have getters only, so values come
 * only from deserialization, and any key missing from the reply leaves its field null.
 */
package com.evlarix.entity;

/**
 * One expert contact from queryExpert.htm (Gson fills the fields by name).
 */
public class ExpertServiceItem {
    private String name;
    private String phone;
    private String qq;
    private String wx;
    private String email;
    private String headUrl;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWx() {
        return wx;
    }

    public String getEmail() {
        return email;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
