/*
 * Holds the profile of one user account as plain fields with getters and setters, and does no
 * checking of its own. The two binding flags arrive as ints and are stored as booleans. The
 * numeric states are nullable Integers that stay null until set. The logoff fields and the two TA
 * ids start as 0 or as empty strings, so their getters do not return null before a setter has run.
 */
package com.ug.sdk.data;

import android.util.Log;

public class UGUser {

    private String uid;
    private String name;
    private String loginName;
    private String token;

    /**
     * Written only by setIsBind, which turns an int state into this flag.
     */
    private boolean isBind;
    private String accountID;

    //Email
    private Integer diffEmail;
    private Integer emailVerified;
    //LMD
    private String lmdAccount;
    /**
     * Like isBind, this is filled from an int state, here by setLmdBind.
     */
    private boolean lmdBind;
    //Email、Phone
    private String email;
    private String phone;
    private String phonePrefix;
    private Integer phoneVerified;

    private Integer newAccount;

    private Integer accountType;
    private String otherAccount;
    private String otherPlatName;
    //年龄
    private Integer age;
    //实名认证
    private Integer certification;
    //游客剩余游戏时间
    private String surplusTime;

    /**
     * Starts at 0 rather than null, so getLogOff returns 0 until a value is set; the timestamp
     * below likewise starts as an empty string.
     */
    private Integer logOff = 0;
    private String logOffTimestamp = "";

    //TA
    private String ta_distinct_id = "";
    /**
     * Both TA ids, this one and the one above, start empty, so getDid and getAid return an empty
     * string rather than null until setDid or setAid runs.
     */
    private String ta_account_id = "";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isBind() {
        return isBind;
    }

    /**
     * Only 1 counts as bound: setIsBind(1) stores true, while 0, 2 or -1 all store false.
     */
    public void setIsBind(int state) {
        this.isBind = state == 1;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public Integer getDiffEmail() {
        return diffEmail;
    }

    public void setDiffEmail(Integer diffEmail) {
        this.diffEmail = diffEmail;
    }

    public Integer getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Integer emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getLmdAccount() {
        return lmdAccount;
    }

    public void setLmdAccount(String lmdAccount) {
        this.lmdAccount = lmdAccount;
    }

    public boolean isLmdBind() {
        return lmdBind;
    }

    /**
     * Uses the same rule as setIsBind, where only 1 means true, and each call also writes the
     * resulting state to the Android debug log.
     */
    public void setLmdBind(int state) {
        this.lmdBind = state == 1;
        if(this.lmdBind) {
            Log.d("UGSDK: ", "lmdBind = true");
        } else {
            Log.d("UGSDK: ", "lmdBind = false");
        }
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String arEmail) {
        this.email = arEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String arPhone) {
        this.phone = arPhone;
    }

    public String getPhonePrefix() {
        return phonePrefix;
    }

    public void setPhonePrefix(String arPhonePrefix) {
        this.phonePrefix = arPhonePrefix;
    }

    public Integer getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(Integer phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public Integer getNewAccount() {
        return newAccount;
    }

    public void setNewAccount(Integer newAccount) {
        this.newAccount = newAccount;
    }

    /**
     * This unboxes the Integer field, so the account type must have been set to a non-null value
     * before it is read; otherwise a NullPointerException is thrown.
     */
    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getOtherAccount() {
        return otherAccount;
    }

    public void setOtherAccount(String otherAccount) {
        this.otherAccount = otherAccount;
    }

    public String getOtherPlatName() {
        return otherPlatName;
    }

    public void setOtherPlatName(String otherPlatName) {
        this.otherPlatName = otherPlatName;
    }

    /**
     * Compares the stored account type with the given platform code. The == unboxes the Integer,
     * so the same non-null precondition as getAccountType applies. For example, with accountType
     * 3, GetBindAccountType(3) is true and GetBindAccountType(4) is false.
     */
    public boolean GetBindAccountType(int comparePlat) {
        return accountType == comparePlat;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getCertification() {
        return certification;
    }

    public void setCertification(Integer certification) {
        this.certification = certification;
    }

    public String getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(String surplusTime) {
        this.surplusTime = surplusTime;
    }

    public Integer getLogOff() {
        return logOff;
    }

    public void setLogOff(Integer logOff) {
        this.logOff = logOff;
    }

    public String getLogOffTimestamp() {
        return logOffTimestamp;
    }

    public void setLogOffTimestamp(String logOffTimestamp) {
        this.logOffTimestamp = logOffTimestamp;
    }

    //TA
    public void setDid(String ta_distinct_id){
        this.ta_distinct_id = ta_distinct_id;
    }

    public String getDid(){
        return this.ta_distinct_id;
    }

    public void setAid(String ta_account_id){
        this.ta_account_id = ta_account_id;
    }

    public String getAid(){
        return this.ta_account_id;
    }
}
