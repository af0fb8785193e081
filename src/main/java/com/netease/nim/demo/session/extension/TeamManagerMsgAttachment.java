/*
 * Holds one team-membership event (who joined, which group, who acted, an event kind, a date,
 * display names and an avatar path) as a custom message attachment, and converts it to and from a
 * JSON object. parseData copies each of nine JSON keys into its field and packData writes the same
 * nine keys back, so a pack-then-parse round trip keeps those fields. stitle is reached only
 * through its accessors; neither JSON method reads or writes it. getType and setType work on the
 * inherited type field, which the constructor does not set directly.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

public class TeamManagerMsgAttachment extends CustomAttachment{
    private static final String KEY_USERID = "userId";
    private static final String KEY_GROUPID = "groupId";
    private static final String KEY_OPID = "opId";
    private static final String KEY_STYPE = "type";
    private static final String KEY_DATE = "date";
    private static final String KEY_USERNAME = "userName";
    private static final String KEY_USERAVATAR = "userFace";
    private static final String KEY_TEAM_NAME = "groupName";
    private static final String KEY_OP_NAME = "opName";
    private static final String KEY_TITLE = "title";

    private String userId;
    private String groupId;
    private String opId;
    /**
     * Event kind read from the "type" key; MsgViewHolderGroupMsg renders 0 as an invitation and 1
     * as an approval or a direct join.
     */
    private int stype;
    private String date;
    private String userName;
    private String userAvatar;
    private String teamName;
    private String opName;
    private String stitle;

    public String getStitle() {
        return stitle;
    }

    public void setStitle(String stitle) {
        this.stitle = stitle;
    }

    public TeamManagerMsgAttachment(){
        // Hands the fixed value 6 to CustomAttachment's constructor.
        super(6);
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getString yields null for a missing key, so any absent string field stays
        // null after parsing.
        userId = data.getString(KEY_USERID);
        groupId = data.getString(KEY_GROUPID);
        opId = data.getString(KEY_OPID);
        // getIntValue yields 0 when the key is missing, so a payload without "type" is treated as
        // kind 0.
        stype = data.getIntValue(KEY_STYPE);
        date = data.getString(KEY_DATE);
        userName = data.getString(KEY_USERNAME);
        userAvatar = data.getString(KEY_USERAVATAR);
        teamName = data.getString(KEY_TEAM_NAME);
        opName = data.getString(KEY_OP_NAME);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    @Override
    protected JSONObject packData() {
        // A new object is built on every call, so changing it does not affect the attachment's
        // fields.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_USERID,userId);
        jsonObject.put(KEY_GROUPID,groupId);
        jsonObject.put(KEY_OPID,opId);
        jsonObject.put(KEY_STYPE,stype);
        jsonObject.put(KEY_DATE,date);
        jsonObject.put(KEY_USERNAME,userName);
        jsonObject.put(KEY_USERAVATAR,userAvatar);
        jsonObject.put(KEY_TEAM_NAME,teamName);
        jsonObject.put(KEY_OP_NAME,opName);
        return jsonObject;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getOpId() {
        return opId;
    }

    public void setOpId(String opId) {
        this.opId = opId;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        // Returns the inherited type field, which setType below can overwrite after construction.
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
