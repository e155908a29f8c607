package com.jalnelix.android.wdb.share.bean;

import com.alibaba.fastjson.JSONArray;

import java.util.Map;

/** Stand-in for the outside share library's share request (not served by any registry): what the share panel shows. */
public class ShareDO {
    /** The panels, e.g. ShareLinkPanelBean entries. */
    public JSONArray panelList;
    public ShareHeaderBean headerInfo;
    public ShareUserInfo userInfo;
    public Map<String, Object> extensionInfo;

    /** The panel's header: a link preview. */
    public static class ShareHeaderBean {
        public String desc;
        public String img;
        public String link;
        public String linkTitle;
    }

    public static class ShareUserInfo {
        /** The share scenes (joined by "_") where title and content swap places. */
        public String exchangeTitleAndContentForScene;
    }
}
