/*
 * Serializable response wrapping the created group's base info.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class CreateGroupRes implements Serializable {
    public SpaceGroupBean groupBaseInfoDTO;
}
