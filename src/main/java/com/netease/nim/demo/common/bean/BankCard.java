/*
 * Plain data holder for one bound card, filled through setters. Only id, bank, bankCode and
 * cardType have getters, so name, logo, nature, intoDate and userId can be set but not read back
 * through this class.
 */
package com.netease.nim.demo.common.bean;

/**
 * A bank card bound to the user, as the server lists it.
 */
public class BankCard {
    /**
     * The two identifiers, id and userId, are longs; every other field is held as text.
     */
    private long id;
    private String bank;
    private String bankCode;
    private String cardType;
    private String name;
    private String logo;
    private String nature;
    /**
     * A date kept as the string given; nothing here parses it.
     */
    private String intoDate;
    private long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public void setIntoDate(String intoDate) {
        this.intoDate = intoDate;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
