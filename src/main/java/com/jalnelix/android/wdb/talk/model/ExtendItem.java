/*
 * Serializable record for one extension entry with type and subtype codes, normal and pressed
 * icons, a title and a reference URL.
 */
package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

public class ExtendItem implements Serializable {
    public int type;
    public int subType;
    public String icon;
    public String iconPressed;
    public String title;
    public String referenceUrl;
}
