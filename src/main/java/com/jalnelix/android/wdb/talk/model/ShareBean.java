package com.jalnelix.android.wdb.talk.model;

/**
 * The content to share (fastjson bean): parsed from the share screen's "spaceGroup" parameter and
 * written whole as the card message's detail. msgType picks the card (102 goods, 103 feed, 104 shop,
 * 105 group, 106 person, 107 activity); type is the feed's kind (2 video, 3 text). jumpUrl, bgImage
 * and creatorTalent are only handed on to the card, which reads them from its detail.
 */
public class ShareBean {
    private int msgType;
    private String title;
    private String subTitle;
    private String image;
    private int type;
    private String senderName;
    private String senderImage;
    private String jumpUrl;
    private String bgImage;
    private String creatorTalent;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public void setSenderImage(String senderImage) {
        this.senderImage = senderImage;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getCreatorTalent() {
        return creatorTalent;
    }

    public void setCreatorTalent(String creatorTalent) {
        this.creatorTalent = creatorTalent;
    }
}
