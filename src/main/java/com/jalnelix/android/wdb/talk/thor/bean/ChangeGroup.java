/*
 * Serializable group-change notice. The action defaults to -1, which is outside its listed codes.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class ChangeGroup implements Serializable {

    public String groupId;
    public int action = -1;//1:退出或被移出，2:解散
}
