/*
 * Robolectric tests of the group chat screen. Each test opens TalkChatActivity and drives it
 * through its views, new intents, the WDMessager bus or events raised on the server object. The
 * assertions read both the screen (title, message list, visibility of the input and status views)
 * and the server's recorded state (subscriber counts, stored messages, read marks). Sends, pushes,
 * switches and reloads finish asynchronously, so those checks go through waitUntil or settle. The
 * tests rely on three groups: g101, with 25 stored messages and 4 members; g102, which the user
 * hasn't joined; and g103, in which the user is muted.
 */
package com.jalnelix.android.wdb.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.talk.adapter.MessageAdapter;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatScreenTest extends TalkTestSupport {

    /**
     * Opens the chat through the talk_chat route URL rather than an explicit intent, so spaceId
     * and groupId must pass through the route into the activity. g101 shows its newest page: 20 of
     * its 25 messages, the newest last. Both groups' histories are then checked, so that between
     * them every card type is created and bound once.
     */
    @Test
    public void theRouteOpensTheGroupWithItsFirstPageEachTypeByItsHolder() {
        Map<String, Object> query = new HashMap<>();
        query.put("spaceId", "10086");
        query.put("groupId", "g101");
        // route starts the activity on the application, and getNextStartedActivity hands that
        // recorded intent to openChat.
        RouteUtils.route(RuntimeEnvironment.getApplication(), RouteUtils.getRouteURL("talk_chat", query));
        ActivityController<TalkChatActivity> controller = openChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TalkChatActivity chat = controller.get();

        // The title is the group name followed by the member count in brackets;
        // othersMessagesAndGroupNoticesChangeTheOpenChat sees the 4 fall to 3 when a member
        // leaves.
        assertEquals("晓雯家宠粉1群(4)", title(chat));
        assertEquals(20, messages(chat).size());
        assertEquals("冲冲冲", last(chat).getMessageData());
        assertEachMessageIsDrawnByItsHolder(chat);
        // the other kinds of card are in g102's history
        Intent other = new Intent(RuntimeEnvironment.getApplication(), TalkChatActivity.class).putExtra("groupId", "g102");
        // newIntent on the live controller reaches onNewIntent, the path aNewIntentSwitchesGroup
        // also takes. The check waits on g102's last message because the other history loads
        // asynchronously.
        controller.newIntent(other);
        waitUntil("the other group shows", () -> "[新消息]请升级到新版本查看".equals(last(chat).getMessageData()));
        assertEachMessageIsDrawnByItsHolder(chat);
    }

    /**
     * Creates and binds a holder for each adapter position straight through the adapter, with no
     * layout pass, so rows that would be off-screen are checked too; a bind that throws fails the
     * test.
     */
    private static void assertEachMessageIsDrawnByItsHolder(TalkChatActivity chat) {
        MessageAdapter adapter = adapter(chat);
        // onCreateViewHolder needs a parent, and WdRecyclerView wraps the real RecyclerView, so
        // the inner one is taken.
        RecyclerView list = ((WdRecyclerView) chat.findViewById(R.id.recyclerView)).getContentView();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Message message = messages(chat).get(i);
            BaseViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            // only a type this version doesn't know is drawn by the unsupported holder
            assertEquals(message + " is drawn by " + holder, message.getMessageType() == MessageType.UN_SUPPORT_TEXT,
                    holder.getClass().getSimpleName().startsWith("UnSupport"));
            adapter.onBindViewHolder(holder, i);
        }
    }

    /**
     * Switching by intent must also unsubscribe from the group being left: g101's subscriber count
     * falls to 0 once g102 shows.
     */
    @Test
    public void aNewIntentSwitchesGroup() {
        ActivityController<TalkChatActivity> chat = openChat("g101");
        Intent other = new Intent(RuntimeEnvironment.getApplication(), TalkChatActivity.class).putExtra("groupId", "g102");
        chat.newIntent(other);
        waitUntil("the other group shows", () -> title(chat.get()).startsWith("穿搭分享讨论组"));
        assertEquals(0, server.group("g101").getIntValue("subscriberCount"));
    }

    /**
     * A ChangeGroup posted on the WDMessager bus as EVENT_MENU_ACTION, with action 0, moves the
     * open chat to its groupId, just as a new intent does.
     */
    @Test
    public void theMenuEventOfTheBusSwitchesGroup() {
        TalkChatActivity chat = openChat("g101").get();
        ChangeGroup change = new ChangeGroup();
        change.groupId = "g102";
        change.action = 0;
        WDMessager.getInstance().post("EVENT_MENU_ACTION", change);
        waitUntil("the other group shows", () -> title(chat).startsWith("穿搭分享讨论组"));
    }

    /**
     * The first page holds 20 of g101's 25 messages. One pull loads the other 5, putting the
     * server's oldest message at index 0. A second pull finds nothing older.
     */
    @Test
    public void pullingDownLoadsOlderHistoryUntilNoneIsLeft() {
        TalkChatActivity chat = openChat("g101").get();
        WdRecyclerView list = chat.findViewById(R.id.recyclerView);
        list.triggerPullDown();
        waitUntil("older messages", () -> messages(chat).size() == 25);
        assertEquals(server.messages("g101").getJSONObject(0).getString("msgBody"), messages(chat).get(0).getMessageData());
        list.triggerPullDown();
        // Here nothing should change, so a fixed settle is used instead of waiting on a condition.
        settle(500);
        assertEquals(25, messages(chat).size());
    }

    /**
     * Whitespace-only text is not sent. A real text shows at once as the last row, clears the
     * input and later turns SEND once acked. The input stops at 1000 characters and shows a toast.
     */
    @Test
    public void aTypedTextIsSentAndAckedEmptyTextIsNotAndTheLimitHolds() {
        TalkChatActivity chat = openChat("g101").get();
        EditText input = chat.findViewById(R.id.talkChatMessageET);
        input.setText("   ");
        chat.findViewById(R.id.talkChatSendBtn).performClick();
        assertEquals(20, messages(chat).size());

        input.setText("M码还有货吗？");
        chat.findViewById(R.id.talkChatSendBtn).performClick();
        // The message is shown locally before any ack arrives, so this holds straight after the
        // click.
        assertEquals("M码还有货吗？", last(chat).getMessageData());
        assertEquals("", input.getText().toString());
        waitUntil("sent", () -> last(chat).getStatus() == Message.Status.SEND);
        // Index 25 is the 26th stored message: g101 held 25 before this send.
        assertEquals("M码还有货吗？", server.messages("g101").getJSONObject(25).getString("msgBody"));

        // new char[1005] is all '\0', so the replace yields 1005 copies of one character, 5 over
        // the limit.
        input.setText(new String(new char[1005]).replace('\0', '好'));
        assertEquals(1000, input.getText().length());
        assertEquals("最多输入1000字哦", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the link down, the new row first shows the sending mark and later the fail mark. Once
     * the link is back and the chat has subscribed again, tapping the fail mark resends the same
     * text.
     */
    @Test
    public void aFailedSendShowsTheFailMarkAndATapResendsIt() {
        TalkChatActivity chat = openChat("g101").get();
        server.takeLinkDown();
        ((EditText) chat.findViewById(R.id.talkChatMessageET)).setText("收到请回复");
        chat.findViewById(R.id.talkChatSendBtn).performClick();
        // The sending mark still shows after 400 ms; the fail mark appears only later, when the
        // unacked send times out (see aSendWithNoAckFailsAfterItsTime).
        settle(400);
        assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.wdb_talk_sending_status).getVisibility());
        waitUntil("the fail mark", () -> lastRow(chat).findViewById(R.id.wdb_talk_fail_status).getVisibility() == View.VISIBLE);

        server.bringLinkBack();
        // The test waits for the chat to subscribe again before the tap, so the resend goes over a
        // live link.
        waitUntil("subscribed again", () -> server.group("g101").getIntValue("subscriberCount") == 1);
        lastRow(chat).findViewById(R.id.wdb_talk_fail_status).performClick();
        waitUntil("resent", () -> last(chat).getStatus() == Message.Status.SEND);
        assertEquals("收到请回复", server.messages("g101").getJSONObject(25).getString("msgBody"));
        waitUntil("the mark goes", () -> lastRow(chat).findViewById(R.id.wdb_talk_fail_status).getVisibility() == View.GONE);
    }

    /**
     * Server events reach the open chat in turn: another member's text is appended, a member
     * leaving drops the count from 4 to 3, and a group-wide ban disables the input and shows the
     * reason. Kicking the user comes last because it finishes the page and shows a toast.
     */
    @Test
    public void othersMessagesAndGroupNoticesChangeTheOpenChat() {
        ActivityController<TalkChatActivity> controller = openChat("g101");
        TalkChatActivity chat = controller.get();
        server.postText("g101", "u2003", "晚上见");
        waitUntil("the message appears", () -> "晚上见".equals(last(chat).getMessageData()));

        server.memberLeaves("g101", "u2002");
        waitUntil("the member count", () -> title(chat).equals("晓雯家宠粉1群(3)"));

        server.banGroup("g101");
        waitUntil("the input says why", () -> visibleTexts(chat.findViewById(R.id.containerBanned)).contains("全员禁言中"));
        assertFalse(chat.findViewById(R.id.talkChatMessageET).isEnabled());

        server.kickMember("g101", "u1001");
        waitUntil("the page closes", chat::isFinishing);
        assertEquals("您已经被踢出群聊", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Thread.sleep gives the group update time to arrive while the test thread runs nothing else.
     * Its handling is then still pending when the activity is torn down, and settle(200) gives it
     * time to land on the destroyed page. The test only requires that this throws nothing.
     */
    @Test
    public void aGroupChangeArrivingAsThePageClosesIsDropped() throws InterruptedException {
        ActivityController<TalkChatActivity> chat = openChat("g101");
        server.updateGroup("g101", "晓雯家宠粉1群·周末", null, null);
        Thread.sleep(500);
        chat.pause().stop().destroy();
        settle(200);
        assertTrue(chat.get().isDestroyed());
    }

    /**
     * In g102, where the user isn't a member, the join tip replaces the whole input. In g103,
     * where the user is muted, the input stays in place but is disabled, and the banned container
     * shows the reason.
     */
    @Test
    public void notJoinedOrBannedTheInputIsDisabledAndSaysWhy() {
        ActivityController<TalkChatActivity> notJoined = openChat("g102");
        assertEquals(View.VISIBLE, notJoined.get().findViewById(R.id.container_un_join_tip).getVisibility());
        assertEquals(View.GONE, notJoined.get().findViewById(R.id.container_input).getVisibility());
        notJoined.pause().stop().destroy();

        TalkChatActivity banned = openChat("g103").get();
        waitUntil("the ban shows", () -> banned.findViewById(R.id.containerBanned).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(banned.findViewById(R.id.containerBanned)).get(0).startsWith("你已被禁言"));
        assertFalse(banned.findViewById(R.id.talkChatMessageET).isEnabled());
    }

    /**
     * Leaving sends the host a local broadcast whose lastMessage bundle carries the last message's
     * server id. The chat also unsubscribes and marks that id read on the server.
     */
    @Test
    public void leavingMarksReadUnsubscribesAndTellsTheHost() {
        ActivityController<TalkChatActivity> chat = openChat("g101");
        long lastId = last(chat.get()).getServerMsgId();
        // A one-element array, so that the anonymous receiver can hand back the bundle.
        Bundle[] told = new Bundle[1];
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = intent.getBundleExtra("lastMessage");
            }
        }, new IntentFilter("com.jalnelix.android.wdb.talk.leave.conversation"));

        chat.pause().stop().destroy();
        waitUntil("the host is told", () -> told[0] != null);
        assertEquals(lastId, told[0].getLong("msgId"));
        waitUntil("unsubscribed", () -> server.group("g101").getIntValue("subscriberCount") == 0);
        // Entry 3 of g101's members is taken as the user's own entry.
        waitUntil("marked read", () -> server.group("g101").getJSONArray("members").getJSONObject(3).getLongValue("readMsgId") == lastId);
    }

    /**
     * A message posted while the link is down does not reach the chat; 300 ms later the last row
     * is unchanged. Once the link is back, the message appears because the open chat reloads its
     * history.
     */
    @Test
    public void aReconnectReloadsTheOpenChatsHistory() {
        TalkChatActivity chat = openChat("g101").get();
        server.takeLinkDown();
        server.postText("g101", "u2001", "断线期间的消息");
        settle(300);
        assertEquals("冲冲冲", last(chat).getMessageData());
        server.bringLinkBack();
        waitUntil("reloaded", () -> "断线期间的消息".equals(last(chat).getMessageData()));
    }
}
