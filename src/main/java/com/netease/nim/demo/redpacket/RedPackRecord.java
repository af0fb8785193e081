/*
 * Holds one record of a red packet being claimed, with every field a string, including the amount
 * and the date. Only intoDate, money and nickName can be read back; the other four fields have
 * setters but no getters here.
 */
package com.netease.nim.demo.redpacket;

/**
 * One claim of a red packet: who took how much, when.
 */
public class RedPackRecord {
    private String id;
    private String fromUserId;
    private String intoDate;
    /**
     * Kept as text; no arithmetic is done on it here.
     */
    private String money;
    private String packageId;
    private String userId;
    private String nickName;

    public void setId(String id) {
        this.id = id;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getIntoDate() {
        return intoDate;
    }

    public void setIntoDate(String intoDate) {
        this.intoDate = intoDate;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
