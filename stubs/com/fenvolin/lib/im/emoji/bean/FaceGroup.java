package com.fenvolin.lib.im.emoji.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside IM emoji library's face group (not served by any registry): a set of
 * faces, split into pages.
 */
public class FaceGroup {
    public boolean isEmoji;
    public boolean isCustomFace;
    /** One list per page, in order. */
    public List<List<FaceItem>> mFaceItems = new ArrayList<>();
}
