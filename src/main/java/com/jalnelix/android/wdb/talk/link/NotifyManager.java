/*
 * Receives raw downstream frames from the link, decodes them on one background thread, and hands
 * each decoded protocol to its own consumMessage. Each frame is parsed from JSON into a
 * DownStreamProtocol. Its type picks the content class through the ToMessageContent annotation on
 * the matching ProtoType constant. A group_batch_notify frame carries a list of inner frames; each
 * is decoded the same way into a DLinkBatchNotifyContent, and entries that fail to decode are left
 * out. Frames that do not parse or have no type are dropped. A frame whose content cannot be
 * decoded still goes on, with null content.
 */
package com.jalnelix.android.wdb.talk.link;

import com.fenvolin.lib.link.api.ILinkDataListener;
import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.wdb.talk.link.protocol.DLinkBatchNotifyContent;
import com.jalnelix.android.wdb.talk.link.protocol.DownStreamLinkMessageContent;
import com.jalnelix.android.wdb.talk.link.protocol.DownStreamProtocol;
import com.jalnelix.android.wdb.talk.link.protocol.LinkMessageContent;
import com.jalnelix.android.wdb.talk.link.protocol.ToMessageContent;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class NotifyManager implements ILinkDataListener {

    private static NotifyManager instance = new NotifyManager();

    private Logger logger = UserInfoHelper.Companion.getLogger();
    private ExecutorService executor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.wdb.talk.link.NotifyManager");

    private NotifyManager() {

    }

    public static NotifyManager getInstance() {
        return instance;
    }

    @Override
    public void onData(final byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        // Parsing runs on a single background thread, so the link's thread is not held up and
        // frames are consumed one at a time in arrival order.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Decodes with the platform default charset, which matches the encoding used by
                // LinkManager.serialize.
                String protoStr = new String(data);
                DownStreamProtocol protocol = parseProtocol(protoStr);
                if (protocol == null) {
                    return;
                }
                logger.i("link notify : " + protocol.toString());
                protocol.consumMessage();
            }
        });

    }

    private DownStreamProtocol parseProtocol(String protoStr) {
        JSONConverter fastjsonConverter = new FastjsonConverter();
        DownStreamProtocol protocol = fastjsonConverter.parseToObject(DownStreamProtocol.class, protoStr);
        if (protocol == null || protocol.type == null) {
            return null;
        }
        DownStreamLinkMessageContent content = null;
        if (ProtoType.group_batch_notify.equals(protocol.type)) {
            DLinkBatchNotifyContent batchNotifyContent = new DLinkBatchNotifyContent();
            content = batchNotifyContent;
            // When the list is missing or empty, contentList is not assigned here, and the batch
            // content is passed on with no entries added.
            if (protocol.contentList != null && !protocol.contentList.isEmpty()) {
                batchNotifyContent.contentList = new ArrayList<>();
                for (DownStreamProtocol downProtocol : protocol.contentList) {
                    // An inner entry with a null type throws inside parseContent's try block,
                    // which returns null, so that entry is skipped.
                    DownStreamLinkMessageContent singleContent = parseContent(downProtocol.type, downProtocol.content);
                    if (singleContent != null) {
                        batchNotifyContent.contentList.add(singleContent);
                    }
                }
            }
        } else {
            content = parseContent(protocol.type, protocol.content);
        }
        // Set even when content is null, so consumMessage can receive a protocol whose content
        // could not be decoded.
        protocol.linkMessageContent = content;
        return protocol;
    }

    private DownStreamLinkMessageContent parseContent(ProtoType type, String contentStr) {
        JSONConverter fastjsonConverter = new FastjsonConverter();
        DownStreamLinkMessageContent content = null;
        try {
            // 通过枚举常量上的注解找到对应的内容类型
            Field field = type.getClass().getField(type.name());
            ToMessageContent toMessageContent = field.getAnnotation(ToMessageContent.class);
            // Constants with no annotation, such as msg_send and ground_change_notify, return null
            // here. So do annotations that name a class which is not a LinkMessageContent.
            if (toMessageContent == null || !LinkMessageContent.class.isAssignableFrom(toMessageContent.getMessageDetail())) {
                return null;
            }

            // If parsing yields null, setProtoType throws inside the try block, the exception is
            // printed, and the method returns null.
            content = fastjsonConverter.parseToObject(toMessageContent.getMessageDetail(), contentStr);
            content.setProtoType(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
