/*
 * UI reactions identified by integer codes 1 to 4, each able to carry a message and a URL.
 */
package com.jalnelix.android.wdb.talk.model;

public enum UIAction {
    TOAST(1),
    SHOW_ENTER_GROUP_DIALOG(2),
    NORMAL_DIALOG(3),
    /**
     * 弹出toast 提示，并跳转至指定页面
     */
    TOAST_AND_NAV(4);

    String message;

    String url;

    int code;

    UIAction(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public String url() {
        return url;
    }

    /**
     * Enum constants are single shared instances, so setMessage and setUrl change what every other
     * user of that constant reads.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
