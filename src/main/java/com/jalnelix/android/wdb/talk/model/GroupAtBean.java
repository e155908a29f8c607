/*
 * Serializable pair of an id and a display name.
 */
package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

public class GroupAtBean implements Serializable {
    public String id;
    public String name;
}
