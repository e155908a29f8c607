/*
 * Base of every link protocol envelope: it holds the proto type, the raw content string and the
 * parsed payload, and prints them as "type --> payload" for logs.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.link.ProtoType;

import java.io.Serializable;

public abstract class AbsProtocol implements Serializable{
    public ProtoType type;
    public String content; //用于解析
    public LinkMessageContent linkMessageContent;

    protected String printContent() {
        if (linkMessageContent == null) {
            return "no data";
        }
        return linkMessageContent.printContent();
    }

    @Override
    public String toString() {
        return type.toString() + " --> " + printContent();
    }
}
