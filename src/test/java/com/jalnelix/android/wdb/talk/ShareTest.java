/*
 * Tests sharing a card into a group, both from the share list screen and through
 * ShareMessageHelper, then checks what the server stores and how the chat draws it. The card JSON
 * reaches the share screen as the spaceGroup extra. Its msgType picks the dialog: 103 opens
 * shareFeedDialog and 102 opens shareCommonDialog. Sending posts the card, and then the note as a
 * second message if one was typed. Message counts are absolute against the seed, where g101 starts
 * with 25 messages, so index 25 is the card and 26 is the note.
 */
package com.jalnelix.android.wdb.talk;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.wdb.talk.adapter.MessageAdapter;
import com.jalnelix.android.wdb.talk.adapter.ShareListAdapter;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.PersonCardMessageContent;
import com.jalnelix.android.wdb.talk.model.ShareBean;
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupBean;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;
import com.jalnelix.android.wdb.talk.ui.activity.TalkShareListActivity;
import com.jalnelix.android.wdb.talk.util.ShareMessageHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShareTest extends TalkTestSupport {
    /**
     * Controllers of every share screen opened by openShare, in order; recreate keeps the same
     * controller, so shares.get(0) still reaches the screen after a rotation.
     */
    private final List<ActivityController<TalkShareListActivity>> shares = new ArrayList<>();
    /**
     * A feed card (msgType 103) whose sender fields show up on the card drawn in the chat.
     */
    private static final String FEED = "{\"msgType\":103,\"title\":\"周末探店拼团\",\"image\":\"https://img.example/activity/501.jpg\","
            + "\"jumpUrl\":\"https://h5.example/activity?id=501\",\"type\":2,\"senderName\":\"陈晓雯\",\"senderImage\":\"https://img.example/avatar/u2001.jpg\"}";
    /**
     * A goods card (msgType 102) with no sender; its subTitle appears in the common dialog.
     */
    private static final String GOODS = "{\"msgType\":102,\"title\":\"宠物牵引绳\",\"subTitle\":\"¥39.9\",\"image\":\"https://img.example/goods/9.jpg\"}";

    @Test
    public void aFeedIsSharedWithItsNoteToAGroupOfAnOlderPageWhoseChatDrawsTheCard() {
        // The seed lists 2 groups, so 19 new ones make 21: the first page holds 20, and pulling up
        // fetches the last one, g101, at index 20.
        for (int i = 0; i < 19; i++) {
            server.call("u1001", "group.createGroup", JSON.parseObject("{\"spaceId\":\"10086\",\"groupName\":\"新群" + i + "\"}"));
        }
        TalkShareListActivity share = openShare(FEED);
        waitUntil("the first page", () -> groups(share).size() == 20);
        ((WdRecyclerView) share.findViewById(R.id.share_list)).triggerPullUp();
        waitUntil("the older page", () -> groups(share).size() == 21);
        assertEquals("g101", groups(share).get(20).groupId);

        // Row 20 opens the feed dialog because FEED's msgType is 103.
        pick(share, 20, "shareFeedDialog");
        // After recreate, get() returns the new activity instance, so the form is looked up again
        // from its fragment manager instead of using pick's return value.
        shares.get(0).recreate(); // the dialog outlives a rotation
        settle(200);
        View form = shares.get(0).get().getSupportFragmentManager().findFragmentByTag("shareFeedDialog").getView();
        // The form shows the name of the group that was picked.
        assertTrue(visibleTexts(form).contains("晓雯家宠粉1群"));
        ((EditText) form.findViewById(R.id.et_leave_message)).setText("一起来看看");
        form.findViewById(R.id.tv_send).performClick();
        // Sending closes the share screen at once, before the server has stored anything.
        assertTrue(shares.get(0).get().isFinishing());
        // 25 seeded messages plus the card and the note make 27.
        waitUntil("the card and the note", () -> server.messages("g101").size() == 27);
        waitUntil("the toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray sent = server.messages("g101");
        // The card is stored before the note: index 25 is the feed card, with its jumpUrl kept
        // inside the msgDetail JSON string, and index 26 is the note.
        assertEquals(103, sent.getJSONObject(25).getIntValue("msgType"));
        assertEquals("https://h5.example/activity?id=501", JSON.parseObject(sent.getJSONObject(25).getString("msgDetail")).getString("jumpUrl"));
        assertEquals("一起来看看", sent.getJSONObject(26).getString("msgBody"));

        TalkChatActivity chat = openChat("g101").get();
        // The card is second to last because the note follows it; draw() binds it directly, so the
        // row need not be on screen.
        BaseViewHolder card = draw(chat, messages(chat).size() - 2);
        // The feed card is drawn by the feed holder and shows the sender name taken from the card
        // JSON.
        assertEquals("FeedSendMessageHolder", card.getClass().getSimpleName());
        assertTrue(visibleTexts(card.itemView).contains("陈晓雯"));
    }

    @Test
    public void goodsOpenTheCommonDialogAndWithoutANoteOnlyTheCardIsSent() {
        TalkShareListActivity share = openShare(GOODS);
        // Without extra groups, the seed's 2 groups fit on one page, and index 1 is g101, which
        // the assertions below expect.
        waitUntil("the groups", () -> groups(share).size() == 2);
        pick(share, 1, "shareCommonDialog");
        shares.get(0).recreate();
        settle(200);
        View form = shares.get(0).get().getSupportFragmentManager().findFragmentByTag("shareCommonDialog").getView();
        assertTrue(visibleTexts(form).contains("¥39.9"));
        // No note is typed, so only the card should be sent.
        form.findViewById(R.id.tv_send).performClick();
        waitUntil("the card", () -> server.messages("g101").size() == 26);
        // After the card arrives, a fixed wait followed by a second count shows that no empty note
        // follows it.
        settle(500);
        assertEquals(26, server.messages("g101").size());
        // For a goods card, the stored msgBody is the card's title.
        assertEquals("宠物牵引绳", server.messages("g101").getJSONObject(25).getString("msgBody"));
    }

    @Test
    public void withoutACardTheScreenOnlySaysSo() {
        // With no spaceGroup extra, the screen shows a toast and never sets an adapter on its
        // list.
        TalkShareListActivity share = openShare(null);
        settle(300);
        assertEquals("参数不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(((WdRecyclerView) share.findViewById(R.id.share_list)).getContentView().getAdapter());
    }

    @Test
    public void theHelperSharesIntoTheOpenChatThroughItsConversation() {
        TalkChatActivity chat = openChat("g101").get();
        // msgType 106 parses as a person card, and creatorTalent carries through to
        // PersonCardMessageContent on the chat side.
        ShareBean person = JSON.parseObject("{\"msgType\":106,\"title\":\"陈晓雯\",\"bgImage\":\"https://img.example/bg/u2001.jpg\",\"creatorTalent\":\"穿搭达人\"}", ShareBean.class);
        // The helper sends through the open chat, so the card and the note appear in its list as
        // well as on the server.
        ShareMessageHelper.INSTANCE.shareMessage(chat, person, "g101", "关注她");
        // Waits until the note is last and marked sent; the card is then second to last.
        waitUntil("the note follows the card", () -> "关注她".equals(last(chat).getMessageData()) && last(chat).getStatus() == Message.Status.SEND);
        Message card = messages(chat).get(messages(chat).size() - 2);
        assertEquals("穿搭达人", ((PersonCardMessageContent) card.getMessageContent()).getCreatorTalent());
        assertEquals(106, server.messages("g101").getJSONObject(25).getIntValue("msgType"));
        waitUntil("the toast", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the share screen, the chat the helper shared from stays open.
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aCardRefusedWhereIAmMutedIsToldAsFailedAndItsNoteIsNotSent() {
        TalkShareListActivity share = openShare(FEED);
        waitUntil("the groups", () -> groups(share).size() == 2);
        // g103 is first in the list, and the server refuses the card there.
        assertEquals("g103", groups(share).get(0).groupId);
        View form = pick(share, 0, "shareFeedDialog");
        ((EditText) form.findViewById(R.id.et_leave_message)).setText("一起来看看");
        form.findViewById(R.id.tv_send).performClick();
        // The share screen reports the refused card as a failure toast.
        waitUntil("the failure is told", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        TalkChatActivity chat = openChat("g103").get();
        // The same refusal through the helper marks the card SEND_FAIL in the open chat.
        ShareMessageHelper.INSTANCE.shareMessage(chat, JSON.parseObject(GOODS, ShareBean.class), "g103", "关注她");
        // indexOf searches from the newest message, so the card just added is the one checked.
        waitUntil("the card fails", () -> indexOf(chat, "宠物牵引绳") >= 0
                && messages(chat).get(indexOf(chat, "宠物牵引绳")).getStatus() == Message.Status.SEND_FAIL);
        // A fixed wait, then this shows the note was never added after the failed card.
        settle(300);
        assertEquals(-1, indexOf(chat, "关注她"));
    }

    /**
     * Builds the share screen with the card JSON as spaceGroup, or with no extra when card is
     * null, and records its controller so closeShares can destroy it.
     */
    private TalkShareListActivity openShare(String card) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkShareListActivity.class);
        if (card != null) {
            intent.putExtra("spaceGroup", card);
        }
        shares.add(Robolectric.buildActivity(TalkShareListActivity.class, intent).setup());
        return shares.get(shares.size() - 1).get();
    }

    @After
    public void closeShares() {
        // Destroys every share screen this test opened; the base class's After step closes only
        // chat pages.
        for (ActivityController<TalkShareListActivity> controller : shares) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads the groups from the adapter's data, which includes rows that are not laid out yet.
     */
    private static List<TalkGroupBean> groups(TalkShareListActivity share) {
        RecyclerView list = ((WdRecyclerView) share.findViewById(R.id.share_list)).getContentView();
        return ((ShareListAdapter) list.getAdapter()).getData();
    }

    /** Taps the group's row (scrolled to) and returns the share dialog's form. */
    private static View pick(TalkShareListActivity share, int index, String dialogTag) {
        // The row has to be scrolled into view first, because findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        RecyclerView list = ((WdRecyclerView) share.findViewById(R.id.share_list)).getContentView();
        list.scrollToPosition(index);
        settle(200);
        list.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle(200);
        // The dialog is looked up by tag after the tap has run on the main looper; a tag other
        // than the one shown makes findFragmentByTag return null.
        return share.getSupportFragmentManager().findFragmentByTag(dialogTag).getView();
    }

    /**
     * Creates and binds a holder for one message outside any layout, adding the header count
     * because adapter positions include header rows.
     */
    private static BaseViewHolder draw(TalkChatActivity chat, int index) {
        MessageAdapter adapter = adapter(chat);
        BaseViewHolder holder = adapter.onCreateViewHolder(((WdRecyclerView) chat.findViewById(R.id.recyclerView)).getContentView(),
                adapter.getItemViewType(adapter.getHeaderLayoutCount() + index));
        adapter.onBindViewHolder(holder, adapter.getHeaderLayoutCount() + index);
        return holder;
    }
}
