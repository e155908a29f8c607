/*
 * Serializable response with group rows and the ids of invalid groups.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

public class TalkGroupRes implements Serializable {

    public List<TalkGroupBean> groupInfos;
    public List<String> invalidGroups;
}
