/*
 * Serializable group entry of a space, holding its id, image, name, type, membership, role, member
 * count and official flag.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class SpaceGroupBean implements Serializable {

    public String groupId;               //群组id
    public String groupImg;
    public String groupName;
    public int discuss;                  //群类型：0 ：群聊，  1：讨论组
    public int inGroup;                  //是否群成员:  0 : 非群成员  1：群成员
    public int userRole;
    public int memberCount;
    public int official;
}
