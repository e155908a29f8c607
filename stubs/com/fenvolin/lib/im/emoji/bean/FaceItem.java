package com.fenvolin.lib.im.emoji.bean;

import java.util.Map;

/**
 * Stand-in for the outside IM emoji library's face (not served by any registry): one emoji or
 * sticker. For an emoji, {@code key} names it and "[key]" (also {@code emojiDes}) is its text form
 * in messages.
 */
public class FaceItem {
    public String key;
    public String emojiDes;
    public String groupName;
    public String fileName;
    public String fileAnimName;
    public String loadUrl;
    public String loadAnimUrl;
    public boolean isEmoji;
    public boolean isCustomFace;
    public boolean isAnim;
    public int emojiResourceId;
    public Map<String, String> ipFaceReportParams;
}
