/*
 * Request type with no fields.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

public class TalkGroupReq {
}
