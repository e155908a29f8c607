/*
 * Serializable configuration entry for a group, read through public fields with defaults set at
 * declaration.
 */
package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

public class GroupConfigBean implements Serializable {

    /**
     * Prints only title, referenceId, position and allLimit; icon, type, content and referenceUrl
     * are left out.
     */
    @Override
    public String toString() {
        return "GroupConfigBean{" +
                "title='" + title + '\'' +
                ", referenceId='" + referenceId + '\'' +
                ", position=" + position +
                ", allLimit=" + allLimit +
                '}';
    }

    public String referenceId;

    public String title;

    public String icon;

    /**
     * Starts at -1 and allLimit at 0 when the source supplies no value.
     */
    public int position = -1;

    public int type;

    public int allLimit = 0;

    public String content;

    public String referenceUrl;
}
