package com.fenvolin.lib.im.emoji.view.indicator;

import com.fenvolin.lib.im.emoji.bean.FaceGroup;

/**
 * Stand-in for the outside IM emoji library's group-icon strip (not served by any registry); only
 * its icon bean is used.
 */
public class FaceIconIndicator {

    /** The icon of one face group. */
    public static class IconBean {
        public boolean isEmoji;
        public boolean isCustomFace;
        public int emojiResourceId;
        public String loadUrl;

        public IconBean(int index, FaceGroup group) {
            isEmoji = group.isEmoji;
            isCustomFace = group.isCustomFace;
            // a sticker group shows its first sticker
            if (!group.mFaceItems.isEmpty() && !group.mFaceItems.get(0).isEmpty()) {
                loadUrl = group.mFaceItems.get(0).get(0).loadUrl;
            }
        }
    }
}
