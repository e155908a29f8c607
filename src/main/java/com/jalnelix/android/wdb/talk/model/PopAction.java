package com.jalnelix.android.wdb.talk.model;

import com.jalnelix.android.wdb.talk.R;

/**
 * Fixed set of pop-up menu actions, each with a display name, a drawable resource id and an action
 * number.
 */
public enum PopAction {

    COPY("复制", R.drawable.wdb_talk_ic_action_copy, 1),
    QUOTE("引用", R.drawable.wdb_talk_ic_action_quote, 2),
    RECALL("撤回", R.drawable.wdb_talk_ic_action_recall, 3),
    DELETE("删除", R.drawable.wdb_talk_ic_action_delete, 4),
    SAVE("保存", R.drawable.wdb_talk_ic_action_save, 5);

    public String actionName;

    int resId;
    /**
     * Action numbers run 1 to 5 in declaration order, unlike ordinal(), which starts at 0; callers
     * should match on action().
     */
    int action;

    PopAction(String actionName, int resId, int action) {
        this.actionName = actionName;
        this.resId = resId;
        this.action = action;
    }

    public int resId() {
        return resId;
    }

    public int action() {
        return action;
    }

    public String actionName() {
        return actionName;
    }

}
