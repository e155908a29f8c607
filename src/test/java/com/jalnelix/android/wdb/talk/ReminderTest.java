/*
 * Checks how the app reacts when the server posts a text into a group: what it shows, or what it
 * broadcasts to the host. The first test walks three states in order. With no screen opened by the
 * test, the app posts a system notification. With a plain activity in front, a MessageBar is added
 * to that activity's content view. With a chat page open, notifications are cleared and both kinds
 * of reminder stay away. The second test listens on LocalBroadcastManager for the host-facing
 * action, and also feeds a hand-built frame straight into NotifyManager.
 */
package com.jalnelix.android.wdb.talk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.talk.link.NotifyManager;
import com.jalnelix.android.wdb.talk.notify.MessageBar;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders of messages in my groups that I don't have open (J32) and what the host hears (J33). */
public class ReminderTest extends TalkTestSupport {

    @Test
    public void aReminderIsANotificationOutsideABarInsideAndNothingOnATalkPage() {
        // Robolectric's shadow records each notify on the real NotificationManager and drops
        // cancelled ones, so size() counts notifications still posted.
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        server.postText("g101", "u2003", "有人在吗");
        // The post reaches the app through the link thread, so the notification only appears after
        // polling; exactly one is expected because nothing else was posted before it.
        waitUntil("the notification", () -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("晓雯家宠粉1群", shadowOf(notification).getContentTitle());
        assertEquals("有人在吗", shadowOf(notification).getContentText());
        // A non-zero resource id shows that the notification was built with a drawable small icon
        // rather than none.
        assertNotEquals(0, notification.getSmallIcon().getResId());
        // The saved Intent inside the content PendingIntent is what a tap on the notification
        // would start, so it must target the chat screen and carry the group to open.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TalkChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g101", open.getStringExtra("groupId"));

        // setup() drives a plain Activity to resumed, so the app sees a foreground screen that is
        // not a chat page; the next reminder then becomes an in-window bar instead of a
        // notification.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        server.postText("g101", "u2002", "在的");
        // bar() finds the bar by type among the content view's children, so this waits until the
        // app has attached it.
        waitUntil("the bar", () -> bar(other.get()) != null);
        long down = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap; the bar should start the
        // chat for the reminded group, which Robolectric records as the next started activity.
        bar(other.get()).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar(other.get()).dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("g101", shadowOf(other.get()).getNextStartedActivity().getStringExtra("groupId"));
        // Destroying the plain activity leaves the chat page opened next as the only foreground
        // screen.
        other.pause().stop().destroy();

        // a talk page clears them, and swallows the reminders while it shows
        TalkChatActivity talk = openChat("g102").get();
        // Opening a chat page, even for g102, clears the notification posted earlier for g101.
        assertEquals(0, notifications.size());
        server.postText("g101", "u2003", "今晚见");
        // Nothing happens that could be waited for, so a fixed 500 ms gives the post time to
        // arrive before its absence is asserted.
        settle(500);
        assertNull(bar(talk));
        assertEquals(0, notifications.size());
    }

    @Test
    public void theHostHearsOfEachMessageButAMutedGroupRemindsNobody() {
        // Collects the info bundle of each host broadcast in arrival order: index 0 is the posted
        // message and index 1 is the hand-built frame.
        List<Bundle> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getBundleExtra("info"));
            }
        }, new IntentFilter("com.jalnelix.android.wdb.talk.im.remind.msg"));

        // The host broadcast for g103 carries remindFlag 1, yet the check below finds no global
        // remind broadcast for this message.
        server.postText("g103", "u2001", "明早10点秒杀");
        waitUntil("the host hears", () -> heard.size() == 1);
        assertEquals("g103", heard.get(0).getString("groupId"));
        assertEquals("明早10点秒杀", heard.get(0).getString("msgBody"));
        assertEquals(1, heard.get(0).getInt("remindFlag"));
        // getBroadcastIntents records only Context broadcasts, not LocalBroadcastManager ones, so
        // this shows that the action the app's own receiver listens for was never sent.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.jalnelix.android.wdb.talk.remind.msg".equals(i.getAction())));

        // a reminder that leaves out the message id is heard all the same
        JSONObject remind = new JSONObject();
        // The reminder carries group, body, sender and flag, and no message id field.
        remind.put("groupId", "g101");
        remind.put("msgBody", "有人在吗");
        remind.put("sendUserId", "u2003");
        remind.put("remindFlag", 0);
        JSONObject frame = new JSONObject();
        // The content is the reminder serialized as a JSON string, not a nested object.
        frame.put("type", "message_remind_notify");
        frame.put("content", remind.toJSONString());
        // Passing the frame's bytes to onData feeds NotifyManager as if the link had received it,
        // without going through the server.
        NotifyManager.getInstance().onData(frame.toJSONString().getBytes());
        // A second broadcast shows that the missing id did not stop the frame from being
        // forwarded.
        waitUntil("the host hears it", () -> heard.size() == 2);
        assertEquals("有人在吗", heard.get(1).getString("msgBody"));
    }

    /**
     * Returns the first direct child of the content view that is a MessageBar, or null; a bar
     * nested deeper is not found.
     */
    private static View bar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MessageBar) {
                return content.getChildAt(i);
            }
        }
        return null;
    }
}
