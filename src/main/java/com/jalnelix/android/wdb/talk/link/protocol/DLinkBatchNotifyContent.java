/*
 * Unpacks a batch notification by consuming each contained downstream content in list order. A
 * content that asks for the main thread is posted there; any other content runs on the calling
 * thread. The batch prints as the concatenation of its parts.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.util.TalkUtils;

import java.util.List;

public class DLinkBatchNotifyContent extends DownStreamLinkMessageContent{
    public List<DownStreamLinkMessageContent> contentList;

    @Override
    public void consumMessage() {
        if (contentList != null && !contentList.isEmpty()) {
            for (DownStreamLinkMessageContent content : contentList) {
                // Posted items run later on the main thread, so they can finish after non-posted
                // items that come after them in the list.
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

    @Override
    public String printContent() {
        if (contentList != null && !contentList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (DownStreamLinkMessageContent content : contentList) {
                stringBuilder.append("(");
                stringBuilder.append(content.protoType);
                stringBuilder.append("#####");
                stringBuilder.append(content.printContent());
                stringBuilder.append(")");
            }
            return stringBuilder.toString();
        }
        // Returned when the list is null or empty.
        return "null";
    }
}
