/*
 * Maps chat message kinds to RecyclerView view types, layouts and holder classes, and each message
 * type to a click-event handler. When the class loads, a single instance reads the
 * MessageHolderAnnotation on each class in holdClassList, numbers the annotated ones from 2 and
 * fills three lookup tables. An adapter first calls getViewHolderType with a message's type,
 * subtype and direction to get an int view type. It then passes that int to getViewHolder, which
 * inflates the layout and builds the holder by reflection, while getMsgEvent supplies the handler
 * for a message type. Any miss falls back to an unsupported-message holder or to CommonMsgEvent.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.ui.event.CommonMsgEvent;
import com.jalnelix.android.wdb.talk.ui.event.MsgEvent;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageHolderHelper {

    /**
     * Next view type to hand out. It must be declared before mMessageHolderHelper, because static
     * fields initialize in textual order and the constructor already draws from this counter.
     */
    private static AtomicInteger index = new AtomicInteger(2);
    /**
     * Created eagerly when the class loads, so the tables are filled once, before getInstance
     * first returns.
     */
    private static MessageHolderHelper mMessageHolderHelper = new MessageHolderHelper();
    /**
     * Registration order fixes the view type numbers: the first annotated class gets 2, the next
     * gets 3, and so on. Reordering this list renumbers them.
     */
    private List<Class<? extends BaseMessageHolder>> holdClassList;

    {
        // Instance initializers run before the constructor body, so init() finds the list already
        // built.
        initClassList();
    }

    private void initClassList() {
        holdClassList = new ArrayList<>();
        holdClassList.add(DefaultCardSendMessageHolder.class);
        holdClassList.add(DefaultCardReceiveMessageHolder.class);
        holdClassList.add(UnSupportSendMessageHolder.class);
        holdClassList.add(UnSupportReceiveMessageHolder.class);
        holdClassList.add(TextSendMessageHolder.class);
        holdClassList.add(TextReceiveMessageHolder.class);
        holdClassList.add(SystemMessageHolder.class);
        holdClassList.add(ImageSendMessageHolder.class);
        holdClassList.add(ImageReceiveMessageHolder.class);
        holdClassList.add(VoteReceiveMessageHolder.class);
        holdClassList.add(VoteSendMessageHolder.class);
        holdClassList.add(GoodReceiveMessageHolder.class);
        holdClassList.add(GoodSendMessageHolder.class);
        holdClassList.add(FeedReceiveMessageHolder.class);
        holdClassList.add(FeedSendMessageHolder.class);
        holdClassList.add(JoinGroupReceiveMessageHolder.class);
        holdClassList.add(JoinGroupSendMessageHolder.class);
        holdClassList.add(ShopReceiveMessageHolder.class);
        holdClassList.add(ShopSendMessageHolder.class);
        holdClassList.add(PersonReceiveMessageHolder.class);
        holdClassList.add(PersonSendMessageHolder.class);
        holdClassList.add(BigEmojiSendMessageHolder.class);
        holdClassList.add(BigEmojiReceiveMessageHolder.class);
    }

    /**
     * Lookup from (message type, subtype, sent) to view type, written only in init().
     */
    private HashMap<HolderKey, Integer> holderTypeMap = new HashMap<>();

    /**
     * Reverse table from view type to layout and holder class.
     */
    private HashMap<Integer, HolderValue> holderMap = new HashMap<>();

    /**
     * Handler per message type value, shared by the sent and received holders of that type. When
     * both register, the class later in holdClassList replaces the earlier one's handler.
     */
    private Map<Integer, MsgEvent> mEventMap = new ConcurrentHashMap<>();

    private Logger logger = UserInfoHelper.Companion.getLogger();

    private MessageHolderHelper() {
        init();
    }

    public static MessageHolderHelper getInstance() {
        return mMessageHolderHelper;
    }

    /**
     * Classes without the annotation are skipped and use up no number. Two classes with equal
     * type, subtype and direction would each get a number, but holderTypeMap keeps only the later
     * one.
     */
    private void init() {
        //注解类类型
        for (Class<? extends BaseMessageHolder> clazz : holdClassList) {
            MessageHolderAnnotation holderAnnotation = clazz.getAnnotation(MessageHolderAnnotation.class);
            if (holderAnnotation != null) {
                //viewHolder类型
                int holdIndex = index.getAndAdd(1);
                HolderKey key = new HolderKey(holderAnnotation.messageType(), holderAnnotation.subType(), holderAnnotation.send());
                HolderValue value = new HolderValue(holderAnnotation.layoutResId(), clazz);

                holderTypeMap.put(key, holdIndex);
                holderMap.put(holdIndex, value);

                mEventMap.put(holderAnnotation.messageType().getValue(), createMsgEvent(holderAnnotation.event()));
                logger.i(holdIndex + "--" + key.messageType + "--" + value.clazz + "---" + holderAnnotation.event());
            }
        }
    }

    /**
     * Builds the handler through the class's public no-argument constructor. A null class, a
     * missing or non-public constructor, a failing constructor or a class that is not a MsgEvent
     * all end in a new CommonMsgEvent, so the result is never null.
     */
    private MsgEvent createMsgEvent(Class event) {
        MsgEvent msgEvent = null;
        try {
            if (event != null) {
                Constructor c = event.getConstructor();
                msgEvent = (MsgEvent) c.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgEvent == null) {
            msgEvent = new CommonMsgEvent();

        }
        return msgEvent;
    }

    /**
     * Registered types return the single instance created in init(), shared across calls. Any
     * other value gets a fresh CommonMsgEvent each time, so the result is never null.
     */
    public MsgEvent getMsgEvent(int messageType) {
        MsgEvent event = null;
        if (mEventMap.containsKey(messageType)) {
            event = mEventMap.get(messageType);
        }
        if (event == null) {
            event = new CommonMsgEvent();
        }
        return event;
    }

    /**
     * Builds a holder for a value from getViewHolderType. The registered class needs a public
     * constructor taking a single View. The layout is inflated with the parent for its layout
     * params but not attached, since RecyclerView attaches it.
     */
    public BaseMessageHolder getViewHolder(ViewGroup parent, IMessageListener messageListener, int viewType) {
        BaseMessageHolder messageHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        HolderValue holderValue = holderMap.get(viewType);
        if (holderValue != null) {
            Class clazz = holderValue.clazz;
            if (BaseMessageHolder.class.isAssignableFrom(clazz)) {
                View view = layoutInflater.inflate(holderValue.layoutResId, parent, false);
                try {
                    Constructor constructor = clazz.getConstructor(View.class);
                    messageHolder = (BaseMessageHolder) constructor.newInstance(view);
                } catch (Exception e) {
                }
            }
        }

        // Reached for an unknown view type, or when reflection failed and its exception was
        // discarded. Type 1 takes the sent unsupported layout, and every other type takes the
        // received one.
        if (messageHolder == null) {
            if (viewType == 1) {
                messageHolder = new UnSupportReceiveMessageHolder(layoutInflater.inflate(R.layout.wdb_talk_chat_card_sent_unsupport, parent, false));
            } else {
                messageHolder = new UnSupportReceiveMessageHolder(layoutInflater.inflate(R.layout.wdb_talk_chat_card_received_unsupport, parent, false));
            }
            logger.i("getViewHolder--not found" + holderMap.size());

        } else {
            logger.i("getViewHolder--" + viewType + "--" + messageHolder.getClass().getSimpleName());

        }
        // Every path above leaves messageHolder non-null, so the listener is always set.
        messageHolder.setIMessageListener(messageListener);
        return messageHolder;
    }

    /**
     * Returns the view type for a message by trying an exact match, then the same type with
     * subtype 0, then a fixed default.
     */
    public int getViewHolderType(MessageType messageType, int subType, boolean send) {
        // SYSTEM messages are always looked up as received, whatever send says.
        if (messageType == MessageType.SYSTEM) {
            send = false;
        }
        Integer viewHolderType = holderTypeMap.get(new HolderKey(messageType, subType, send));
        if (viewHolderType != null) {
            logger.i("getViewHolderType--" + messageType + "--" + subType + "--" + viewHolderType);

            return viewHolderType;
        }
        //处理没有subType的情况
        if (subType != 0) {
            // Only one retry level: the recursive call passes subType 0, so it stops at the exact
            // lookup or falls through to the defaults.
            return getViewHolderType(messageType, 0, send);
        }
        logger.i("getViewHolderType--not found" + messageType + "--" + subType + "--" + viewHolderType + "---holderTypeMap-" + holderTypeMap.size());
        // Defaults split on direction and on whether the type value exceeds 100. Example: a sent
        // message with value 150 and subtype 3 misses both lookups and returns 2, while a received
        // one with value 20 returns 5. These numbers are the ones init() gives the first four
        // holdClassList entries when all four carry the annotation.
        if (send) {
            if (messageType.getValue() > 100) {
                return 2;
            } else {
                return 4;
            }
        } else {
            if (messageType.getValue() > 100) {
                return 3;
            } else {
                return 5;
            }
        }
    }

    /**
     * Key of holderTypeMap. equals compares all three fields while hashCode uses only messageType,
     * so keys that differ only in subtype or direction share a bucket yet stay distinct.
     * messageType must not be null, since both methods dereference it.
     */
    private class HolderKey {
        MessageType messageType;
        int subType;
        boolean send;

        HolderKey(MessageType messageType, int subType, boolean send) {
            this.messageType = messageType;
            this.subType = subType;
            this.send = send;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null && obj instanceof HolderKey) {
                HolderKey other = (HolderKey) obj;
                return this.messageType.equals(other.messageType) && this.subType == other.subType && this.send == other.send;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return messageType.hashCode();
        }
    }

    /**
     * Layout resource and holder class that getViewHolder uses for one view type.
     */
    private class HolderValue {
        Class clazz;
        int layoutResId;

        private HolderValue(int layoutResId, Class clazz) {
            this.clazz = clazz;
            this.layoutResId = layoutResId;
        }
    }

}
