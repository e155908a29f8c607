/*
 * Serializable response listing the groups of a space.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

public class SpaceGroupRes implements Serializable {

    public List<SpaceGroupBean> groupList;

}
