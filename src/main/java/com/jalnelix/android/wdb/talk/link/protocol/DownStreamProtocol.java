/*
 * Envelope for a message received over the link. consumMessage runs its payload if the payload is
 * a downstream content, on the main thread when the payload asks for it and otherwise on the
 * caller's thread.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.util.TalkUtils;

import java.util.ArrayList;

public final class DownStreamProtocol extends AbsProtocol{
    public ArrayList<DownStreamProtocol> contentList;
    public long timeStamp;

    public void consumMessage() {
        // Any other payload type, or no payload, is ignored.
        if (linkMessageContent != null && linkMessageContent instanceof DownStreamLinkMessageContent) {
            final DownStreamLinkMessageContent content = (DownStreamLinkMessageContent) linkMessageContent;
            if (content.consumInMainThread()) {
                TalkUtils.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        content.consumMessage();
                    }
                });
            } else {
                content.consumMessage();
            }
        }
    }
}
