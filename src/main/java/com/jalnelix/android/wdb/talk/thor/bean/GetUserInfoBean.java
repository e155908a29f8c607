/*
 * Plain holder for one user's id, name and image within a group.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

public class GetUserInfoBean {
    public String groupId;
    public String userId;
    public String userName;
    public String userImg;
}
