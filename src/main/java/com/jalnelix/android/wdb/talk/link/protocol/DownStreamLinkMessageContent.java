/*
 * Base of pushed message payloads: subclasses apply the push in consumMessage and can override
 * consumInMainThread to be posted to the main thread.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.link.ProtoType;

public abstract class DownStreamLinkMessageContent implements LinkMessageContent {
    protected ProtoType protoType;

    public void setProtoType(ProtoType protoType) {
        this.protoType = protoType;
    }

    public abstract void consumMessage();

    /**
     * 是否切换到主线程消费
     * @return boolean
     */
    public boolean consumInMainThread() {
        return false;
    }
}
