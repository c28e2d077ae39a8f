/*
 * Bean for the signed-in user: login name, password, token, login type, role, display name, avatar
 * URL and the nested account details. Each field has a plain getter and setter that store the
 * value as given.
 */
package com.evlarix.entity;

/**
 * The signed-in user. LoginManager persists every field except accountInfo.
 */
public class LoginUser {
    private String userName;
    private String pwd;
    /**
     * Stored and returned as given; it may be null until set.
     */
    private String token;
    private int thirdType;//0 = phone user, else LoginManager.WX_THIRD_TYPE / QQ_THIRD_TYPE
    /**
     * An int with no range checks; whatever the caller sets is returned unchanged.
     */
    private int role;
    private String nickName;
    private String profileImageUrl;
    /**
     * Starts null. getAccountInfo returns whatever setAccountInfo last stored, so callers must be
     * ready for null.
     */
    private AccountInfo accountInfo;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getThirdType() {
        return thirdType;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }
}
