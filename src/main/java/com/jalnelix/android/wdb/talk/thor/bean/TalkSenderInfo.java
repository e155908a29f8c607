/*
 * Serializable sender of a message: id, name, head image URL, identity code and extra data.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class TalkSenderInfo implements Serializable {
    public String userId;
    public String userName;
    public String userHeadUrl;
    public int identify;
    public String userExtra;
}
