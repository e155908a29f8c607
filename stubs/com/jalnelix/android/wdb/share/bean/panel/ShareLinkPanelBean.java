package com.jalnelix.android.wdb.share.bean.panel;

/** Stand-in for the outside share library's link panel (not served by any registry). */
public class ShareLinkPanelBean {
    public LinkPanel content;
    public int panelType;

    public static class LinkPanel {
        public String content;
        public String url;
        public String title;
        /** The share scenes offered, joined by "_". */
        public String scene;
        public String imageUrl;
        /** Mini-program page path. */
        public String path;
        /** Mini-program id. */
        public String userName;
    }
}
