/*
 * Plain bean for the account details of a signed-in user: four string fields, each with a getter
 * and setter that store values as given. Nothing is checked, so any field the reply leaves out
 * stays null.
 */
package com.evlarix.entity;

/**
 * Account details, the "data" of the login replies (Gson fills the fields by name).
 */
public class AccountInfo {
    /**
     * Gson maps by field name, so renaming a field stops it being filled from the reply.
     */
    private String username;
    private String companyname;
    private String address;
    private String phone;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
