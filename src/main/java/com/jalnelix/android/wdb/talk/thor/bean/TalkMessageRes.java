/*
 * Serializable response listing a space's messages.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

public class TalkMessageRes implements Serializable {
    public List<TalkMessageInfo> spaceMessages;
}
