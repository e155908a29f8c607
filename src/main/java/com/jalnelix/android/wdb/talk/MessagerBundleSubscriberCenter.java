/*
 * Keeps a static registry from event name to the subscribers for that event. It is filled once
 * when the class loads, and callers query it by event name. Each registered subscriber targets a
 * method on TalkChatActivity that takes one WDMessage and is delivered with ThreadMode.POST.
 */
package com.jalnelix.android.wdb.talk;

import android.support.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class MessagerBundleSubscriberCenter {
    /**
     * Holds one list per event name, and each list is created on the first put for that name.
     */
    private static final Map<String, List<Subscriber>> SUBSCRIBERS = new HashMap<String, List<Subscriber>>();

    static {
        put("EVENT_MENU_ACTION", Subscriber.create(TalkChatActivity.class).setMethodSubscriber("changeGroup", new Class[]{WDMessage.class}, "EVENT_MENU_ACTION", ThreadMode.POST));
        put("EVENT_INIT_CHAT_GROUP_ACTION", Subscriber.create(TalkChatActivity.class).setMethodSubscriber("initGroup", new Class[]{WDMessage.class}, "EVENT_INIT_CHAT_GROUP_ACTION", ThreadMode.POST));
    }

    /**
     * Returns null rather than an empty list for an event that was never registered.
     */
    public static List<Subscriber> get(String event) {
        return SUBSCRIBERS.get(event);
    }

    public static void put(String event, Subscriber subscriber) {
        // Null or empty event names and null subscribers are dropped silently.
        if (event == null || event.length() == 0 || subscriber == null) {
            return;
        }
        List<Subscriber> subscribers = SUBSCRIBERS.get(event);
        if (subscribers == null) {
            subscribers = new ArrayList<Subscriber>();
            subscribers.add(subscriber);
            SUBSCRIBERS.put(event, subscribers);
        } else if (!subscribers.contains(subscriber)) {
            // A subscriber already in the list, judged by equals, is not added again, so
            // registering the same pair twice changes nothing.
            subscribers.add(subscriber);
        }
    }
}
