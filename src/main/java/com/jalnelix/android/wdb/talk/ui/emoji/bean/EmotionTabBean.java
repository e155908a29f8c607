package com.jalnelix.android.wdb.talk.ui.emoji.bean;

import java.io.Serializable;

/**
 * 表情标记信息实体类
 */
public class EmotionTabBean implements Serializable {
    /**
     * Serializable, so field changes affect instances serialized before the change.
     */
    public String title;// group标题
    public String iconUrl;// tab图标URL
    public int id;// group id

    /**
     * tab状态
     */
    public int tabStatus;
}
