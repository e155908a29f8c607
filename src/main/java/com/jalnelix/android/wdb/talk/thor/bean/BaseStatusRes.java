/*
 * Serializable response holding a single boolean status flag.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class BaseStatusRes implements Serializable {
    public boolean status;
}
