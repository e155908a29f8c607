/*
 * Robolectric tests of RecentListActivity. They cover row order and text, updates brought by
 * polling, opening a chat from a row and coming back, paging, closing when not logged in, pinning
 * from the long-press dialog, the failed-send mark and the title bar's debug join and leave
 * dialogs. Before each test the user's unsent messages are deleted from TalkDao. After each test,
 * each list opened through openList and not yet destroyed is destroyed. Moving from list to chat
 * and back goes through openChatOfRow and back, which stop the list around the chat and restart it
 * afterwards.
 */
package com.jalnelix.android.wdb.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.db.TalkDao;
import com.jalnelix.android.wdb.talk.recent.RecentAdapter;
import com.jalnelix.android.wdb.talk.recent.RecentListActivity;
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;
import com.jalnelix.android.wdb.talk.ui.view.GroupActionDialog;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecentListTest extends TalkTestSupport {
    /**
     * Every controller openList creates, so that closeLists can tear down the ones a test left
     * open.
     */
    private final List<ActivityController<RecentListActivity>> lists = new ArrayList<>();

    /** Unsent messages that earlier tests left in the local store would mark their groups failed. */
    @Before
    public void forgetUnsentMessages() {
        List<Message> stored = TalkDao.INSTANCE.queryLatestMessages("u1001", null);
        // The loop guards against a null result as well as an empty one.
        for (int i = 0; stored != null && i < stored.size(); i++) {
            TalkDao.INSTANCE.deleteMessage(stored.get(i));
        }
        settle(100);
    }

    @After
    public void closeLists() {
        for (ActivityController<RecentListActivity> controller : lists) {
            // A test may already have destroyed its list, as the first test does.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        settle(100);
    }

    /**
     * The list starts with g103 above g101. A new message in g101 moves it to the top through
     * polling, with unread count 4 and a fresh time. Opening and leaving that chat clears the
     * count. Destroying the list sends the refresh broadcast.
     */
    @Test
    public void myGroupsShowNewestFirstPollingBringsUpANewMessageATapOpensTheChatAndLeavingTellsTheHost() {
        ActivityController<RecentListActivity> controller = openList();
        RecentListActivity list = controller.get();
        assertEquals("[g103, g101]", groupIds(list));
        // Texts of the row in view order: unread count, group name, a tag, the relative time, and
        // the last message with the mention mark and sender.
        assertEquals("[3, 晓雯家宠粉1群, 官方, 55分钟前, [有人@我]王大锤：冲冲冲]", visibleTexts(row(list, 1)).toString());
        // the local messages were read and their cursor closed
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> String.valueOf(e.getMessage()).contains("Cursor")));

        server.postText("g101", "u2003", "晚上见");
        waitUntil("polling brings g101 up", () -> groupIds(list).equals("[g101, g103]"));
        assertEquals("[4, 晓雯家宠粉1群, 官方, 刚刚, [有人@我]王大锤：晚上见]", visibleTexts(row(list, 0)).toString());

        ActivityController<TalkChatActivity> chat = openChatOfRow(controller, 0);
        assertEquals("晓雯家宠粉1群(4)", title(chat.get()));
        back(chat, controller);
        waitUntil("the unread count clears", () -> row(list, 0).findViewById(R.id.recentUnreadCountTV).getVisibility() == View.GONE);

        boolean[] refreshed = {false};
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new IntentFilter("com.jalnelix.android.wdb.talk.im.msg.refresh"));
        controller.pause().stop().destroy();
        // Checked straight after destroy, with no wait.
        assertTrue(refreshed[0]);
    }

    /**
     * After 20 new groups are created, the first page holds 20 rows. Pulling up adds the 2 older
     * groups, g103 and g101, for 22. Pulling down starts over with a page of 20.
     */
    @Test
    public void pullingUpLoadsOlderGroupsAndPullingDownStartsOver() {
        for (int i = 1; i <= 20; i++) {
            JSONObject request = new JSONObject();
            request.put("spaceId", "10086");
            request.put("groupName", "新群" + i);
            server.call("u1001", "group.createGroup", request);
        }
        RecentListActivity list = openList().get();
        WdRecyclerView recycler = list.findViewById(R.id.recentRecyclerView);
        assertEquals(20, rows(list).size());

        recycler.triggerPullUp();
        waitUntil("the older groups", () -> rows(list).size() == 22);
        assertTrue(groupIds(list).endsWith("g103, g101]"));

        recycler.triggerPullDown();
        waitUntil("the first page again", () -> rows(list).size() == 20);
    }

    @Test
    public void notLoggedInTheScreenCloses() {
        // An empty userId stands for not logged in; finally restores u1001 so later tests still
        // run logged in.
        Settings.section("login").put("userId", "");
        try {
            assertTrue(openList().get().isFinishing());
        } finally {
            Settings.section("login").put("userId", "u1001");
        }
    }

    /**
     * A long press on g103 opens a dialog with only the pin option. Pinning removes the row and
     * sets top on member entry 2 in g103 on the server. A refresh still leaves g103 off the list.
     */
    @Test
    public void pinningAGroupTakesItOffTheList() {
        RecentListActivity list = openList().get();
        row(list, 0).performLongClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("[置顶到消息列表]", visibleTexts(dialog).toString());

        dialog.findViewById(R.id.tv_recent_item_top).performClick();
        waitUntil("the row goes", () -> groupIds(list).equals("[g101]"));
        assertTrue(server.group("g103").getJSONArray("members").getJSONObject(2).getBooleanValue("top"));
        ((WdRecyclerView) list.findViewById(R.id.recentRecyclerView)).triggerPullDown();
        settle(300);
        assertEquals("[g101]", groupIds(list));
    }

    /**
     * A send in g101 fails while the link is down. Back on the list, g101's row (row 1) shows the
     * failed mark and the failed text as its preview. g103's row does not.
     */
    @Test
    public void aGroupWhoseLastOwnMessageFailedShowsTheFailedMark() {
        ActivityController<RecentListActivity> controller = openList();
        RecentListActivity list = controller.get();
        ActivityController<TalkChatActivity> chatController = openChatOfRow(controller, 1);
        TalkChatActivity chat = chatController.get();
        server.takeLinkDown();
        ((EditText) chat.findViewById(R.id.talkChatMessageET)).setText("收到请回复");
        chat.findViewById(R.id.talkChatSendBtn).performClick();
        waitUntil("the send fails", () -> last(chat).getStatus() == Message.Status.SEND_FAIL);
        back(chatController, controller);

        waitUntil("the failed mark", () -> row(list, 1).findViewById(R.id.recentFailedIV).getVisibility() == View.VISIBLE);
        assertEquals("[有人@我]收到请回复", ((TextView) row(list, 1).findViewById(R.id.recentMsgTV)).getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.recentFailedIV).getVisibility());
    }

    /**
     * The title bar's debug buttons are found by their text. Joining g102 in space 10086 closes
     * the dialog and the group shows after a refresh. The leave dialog asks only for the group id,
     * and after a refresh g102 is gone.
     */
    @Test
    public void inDebugTheTitleJoinsAndLeavesAGroupById() {
        RecentListActivity list = openList().get();
        WdRecyclerView recycler = list.findViewById(R.id.recentRecyclerView);
        GroupActionDialog join = openGroupDialog(list, "加群");
        ((EditText) join.findViewById(R.id.dialogGroupIdET)).setText("g102");
        ((EditText) join.findViewById(R.id.dialogSpaceIdET)).setText("10086");
        join.findViewById(R.id.dialogConfirmTV).performClick();
        assertFalse(join.isShowing());
        recycler.triggerPullDown();
        waitUntil("the joined group shows", () -> groupIds(list).contains("g102"));

        GroupActionDialog leave = openGroupDialog(list, "退群");
        assertEquals("[输入群 Id 退出群聊, 取消, 退出群聊]", visibleTexts(leave.getWindow().getDecorView()).toString());
        ((EditText) leave.findViewById(R.id.dialogGroupIdET)).setText("g102");
        leave.findViewById(R.id.dialogConfirmTV).performClick();
        recycler.triggerPullDown();
        waitUntil("the group I left goes", () -> !groupIds(list).contains("g102"));
    }

    private ActivityController<RecentListActivity> openList() {
        ActivityController<RecentListActivity> controller = Robolectric.buildActivity(RecentListActivity.class).setup();
        lists.add(controller);
        // Waits until either the screen is closing (not logged in) or the first rows are bound.
        waitUntil("the list shows", () -> controller.get().isFinishing() || !rows(controller.get()).isEmpty());
        return controller;
    }

    /**
     * Taps the row and opens the chat it starts. The list stops first: BaseAc registers one shared
     * receiver, and Robolectric (unlike the platform) drops every registration of it at the first
     * unregister.
     */
    private ActivityController<TalkChatActivity> openChatOfRow(ActivityController<RecentListActivity> list, int index) {
        // The click only records the chat intent; the list is stopped before the chat is built
        // from it.
        row(list.get(), index).performClick();
        list.pause().stop();
        return openChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Destroys the chat first, then brings the stopped list back through restart and resume.
     */
    private static void back(ActivityController<TalkChatActivity> chat, ActivityController<RecentListActivity> list) {
        chat.pause().stop().destroy();
        list.restart().resume();
    }

    private static GroupActionDialog openGroupDialog(RecentListActivity list, String button) {
        View titleBar = list.findViewById(R.id.recentTitleBar);
        ArrayList<View> found = new ArrayList<>();
        // Takes the first view in the title bar whose text matches the button label.
        titleBar.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return (GroupActionDialog) ShadowDialog.getLatestDialog();
    }

    private static List<TalkGroupBean> rows(RecentListActivity list) {
        WdRecyclerView recycler = list.findViewById(R.id.recentRecyclerView);
        // Before setup the recycler or its adapter can be missing, and then this returns an empty
        // list.
        RecentAdapter adapter = recycler == null ? null : (RecentAdapter) recycler.getContentView().getAdapter();
        return adapter == null ? new ArrayList<>() : adapter.getData();
    }

    private static String groupIds(RecentListActivity list) {
        List<String> ids = new ArrayList<>();
        for (TalkGroupBean bean : rows(list)) {
            ids.add(bean.groupId);
        }
        return ids.toString();
    }

    /** The row of the index-th group (after the header row). */
    private static View row(RecentListActivity list, int index) {
        WdRecyclerView recycler = list.findViewById(R.id.recentRecyclerView);
        // Position index + 1 skips the header row; the row must already be laid out, or holder
        // lookup returns null.
        return recycler.getContentView().findViewHolderForAdapterPosition(index + 1).itemView;
    }
}
