/*
 * Robolectric tests that drive an open chat through its extension panel, emoji pager, long-press
 * menus, cards and links. Each test checks the outcome in up to three places: what the fake server
 * stored for the group, the rows the chat draws, and what was opened (Nav's recorded URLs, toasts
 * or started activities). A test opens the chat first, or posts first when the message must be
 * part of the initial load. It then acts through the private helpers, which press, hold, tap by
 * visible text and drag the list as a user would. The expected counts 26, 27 and 28 follow from 25
 * stored messages before a test sends any: the first send lands at index 25.
 */
package com.jalnelix.android.wdb.talk;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.model.ShareBean;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;
import com.jalnelix.android.wdb.talk.ui.emoji.adapter.EmotionPagerAdapter;
import com.jalnelix.android.wdb.talk.util.ShareMessageHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's extras and message actions (J6 to J16), tapped as a member of g101. */
public class ChatExtrasTest extends TalkTestSupport {

    /**
     * Queues picked files for the album and camera, then checks the stored count after each
     * action.
     */
    @Test
    public void albumAndCameraSendTheirPicturesAndACancelSendsNothing() throws IOException {
        TalkChatActivity chat = openChat("g101").get();
        chat.findViewById(R.id.talkChatAddIV).performClick();
        settle(200);
        View panel = chat.findViewById(R.id.extLayoutContainer);
        // Two queued files must become two separate messages, taking the count from 25 to 27.
        CreativeFacade.getInstance().queuePickedFiles(picture("a.png").getPath(), picture("b.png").getPath());
        tap(panel, "相册");
        waitUntil("two pictures sent", () -> server.messages("g101").size() == 27);
        CreativeFacade.getInstance().queuePickedFiles(picture("c.png").getPath());
        tap(panel, "拍照");
        // No StatFs stats have been registered in this test yet, so the camera's storage check
        // refuses ("storage too small to use the camera") and nothing is sent.
        assertEquals("存储空间太小，无法使用照相机功能", ShadowToast.getTextOfLatestToast());
        // Registers 100,000 blocks with 50,000 free and 50,000 available for external storage,
        // which is enough for the second camera tap to pass the check and send c.png.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        tap(panel, "拍照");
        waitUntil("one more", () -> server.messages("g101").size() == 28);
        // Index 27 is the 28th stored message, the camera shot; msgType 2 is the image type, and
        // its bigUrl still points at the local file.
        JSONObject stored = server.messages("g101").getJSONObject(27);
        assertEquals(2, stored.getIntValue("msgType"));
        assertTrue(JSONObject.parseObject(stored.getString("msgDetail")).getString("bigUrl").startsWith("file://"));
        assertEquals(MessageType.IMAGE, last(chat).getMessageType());

        // The camera took c.png, so nothing is queued any more and this album tap is the cancel
        // case: after 300 ms the count must still be 28.
        tap(panel, "相册");
        settle(300);
        assertEquals(28, server.messages("g101").size());
    }

    @Test
    public void aStickerIsPreviewedOnLongPressAndSentOnTap() {
        TalkChatActivity chat = openChat("g101").get();
        chat.findViewById(R.id.talkChatEmotionIV).performClick();
        settle(300);
        ViewPager pager = chat.findViewById(R.id.emoVP);
        pager.setCurrentItem(1);
        settle(300);
        // The sticker grid is found inside page 1's view, taken from the adapter's views list, and
        // unwrapped from WdRecyclerView to its inner RecyclerView.
        RecyclerView stickers = ((WdRecyclerView) ((EmotionPagerAdapter) pager.getAdapter()).views.get(1)
                .findViewById(R.id.emotion_list)).getContentView();
        View first = stickers.getChildAt(0);

        long down = SystemClock.uptimeMillis();
        // The centre of the first sticker, in the list's coordinates, because the events are
        // dispatched to the list rather than to the child.
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        stickers.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // An 800 ms hold is past the long-press time, so the preview popup is up before the lift;
        // the UP event, sharing the same down time, must close it.
        settle(800);
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        stickers.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(preview.isShowing());

        // A plain click is what sends the sticker; the stored detail names its group and file key.
        first.performClick();
        waitUntil("sent", () -> server.messages("g101").size() == 26);
        JSONObject detail = JSONObject.parseObject(server.messages("g101").getJSONObject(25).getString("msgDetail"));
        assertEquals("sticker", detail.getString("faceGroupName"));
        assertEquals("收到.png", detail.getString("faceKey"));
        assertEquals(MessageType.BIG_EMOJI, last(chat).getMessageType());
        assertNotNull(lastRow(chat).findViewById(R.id.wdb_talk_msg_big_emoji));
    }

    @Test
    public void theServersWebExtensionOpensWithTheGroup() {
        TalkChatActivity chat = openChat("g101").get();
        chat.findViewById(R.id.talkChatAddIV).performClick();
        settle(200);
        tap(chat.findViewById(R.id.extLayoutContainer), "优惠券");
        // The opened URL carries the chat's spaceId 10086 and groupId g101 as query parameters.
        assertEquals("https://h5.example/coupon?spaceId=10086&groupId=g101", lastUrl());
    }

    @Test
    public void aQuotedTextGoesWithTheNextSendUnlessCleared() {
        TalkChatActivity chat = openChat("g101").get();
        // Read before the long press so that its server id can be compared with the quote sent
        // later.
        Message quoted = messages(chat).get(indexOf(chat, "M码正好，版型偏宽松"));
        longPress(row(chat, indexOf(chat, "M码正好，版型偏宽松")).findViewById(R.id.wdb_talk_msg_content));
        // 引用 is the quote entry of the long-press menu; choosing it shows refContainer above the
        // input.
        tap(popMenu(), "引用");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.refContainer).getVisibility());
        send(chat, "那L码呢？");
        waitUntil("sent", () -> server.messages("g101").size() == 26);
        JSONObject extra = JSONObject.parseObject(server.messages("g101").getJSONObject(25).getString("msgExtra"));
        assertEquals(quoted.getServerMsgId(), extra.getJSONObject("quote").getLongValue("serverMsgId"));

        // The same quote is taken again and then dropped with the clear button, so the next send
        // must carry no quote: msgExtra may be absent or may simply lack the key.
        longPress(row(chat, indexOf(chat, "M码正好，版型偏宽松")).findViewById(R.id.wdb_talk_msg_content));
        tap(popMenu(), "引用");
        chat.findViewById(R.id.clearRefImageButton).performClick();
        send(chat, "算了");
        waitUntil("sent", () -> server.messages("g101").size() == 27);
        String plain = server.messages("g101").getJSONObject(26).getString("msgExtra");
        assertTrue(plain == null || !plain.contains("quote"));
    }

    @Test
    public void aLongPressedAvatarIsMentionedInTheNextText() {
        TalkChatActivity chat = openChat("g101").get();
        // A long press on another member's avatar puts an @mention of that member's name into the
        // input, ended by U+2005 (four-per-em space); the send then lists the member's id u2002 in
        // groupAt.idList.
        row(chat, indexOf(chat, "M码正好，版型偏宽松")).findViewById(R.id.wdb_talk_user_icon).performLongClick();
        EditText input = chat.findViewById(R.id.talkChatMessageET);
        assertEquals("@Kevin Zhou\u2005", input.getText().toString());
        input.append("几点发货？");
        chat.findViewById(R.id.talkChatSendBtn).performClick();
        waitUntil("sent", () -> server.messages("g101").size() == 26);
        JSONObject at = JSONObject.parseObject(server.messages("g101").getJSONObject(25).getString("msgExtra")).getJSONObject("groupAt");
        assertEquals("u2002", at.getJSONArray("idList").getString(0));
    }

    @Test
    public void aRecalledTextIsReEditedOnlyByItsRecaller() {
        TalkChatActivity chat = openChat("g101").get();
        // u2003 recalled his own text before I came: I see the notice, not the re-edit
        View others = row(chat, indexOf(chat, "发错群了，不好意思"));
        assertEquals("王大锤 撤回了一条消息", ((TextView) others.findViewById(R.id.tv_recall_msg)).getText().toString());
        assertEquals(View.GONE, others.findViewById(R.id.tv_recall_action).getVisibility());

        send(chat, "发错了");
        // Waiting for Status.SEND before the long press means the message is stored at index 25 by
        // the time it is recalled.
        waitUntil("sent", () -> last(chat).getStatus() == Message.Status.SEND);
        longPress(lastRow(chat).findViewById(R.id.wdb_talk_msg_content));
        tap(popMenu(), "撤回");
        // The menu's 撤回 (recall) only opens a confirmation DialogFragment tagged bottomDialog;
        // nothing is recalled until that dialog's own 撤回 is tapped.
        DialogFragment confirm = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("bottomDialog");
        tap(confirm.getDialog().getWindow().getDecorView(), "撤回");
        waitUntil("recalled", () -> lastRow(chat).findViewById(R.id.recall_container).getVisibility() == View.VISIBLE);
        assertNotNull(JSONObject.parseObject(server.messages("g101").getJSONObject(25).getString("msgExtra")).getJSONObject("recall"));
        // The re-edit action on my own recall puts the recalled text back into the input.
        lastRow(chat).findViewById(R.id.tv_recall_action).performClick();
        assertEquals("发错了", ((EditText) chat.findViewById(R.id.talkChatMessageET)).getText().toString());
    }

    @Test
    public void aTextIsCopied() {
        TalkChatActivity chat = openChat("g101").get();
        longPress(row(chat, indexOf(chat, "包含的，7天无理由退换")).findViewById(R.id.wdb_talk_msg_content));
        // 复制 (copy) puts the text on the system clipboard and confirms with the toast 复制成功
        // ("copied").
        tap(popMenu(), "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("包含的，7天无理由退换", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageIsSavedOnlyWithTheStoragePermission() throws IOException {
        TalkChatActivity chat = openChat("g101").get();
        JSONObject detail = new JSONObject();
        // The posted picture's bigUrl is a file in the cache dir.
        detail.put("bigUrl", "file://" + picture("shirt.png").getPath());
        server.postMessage("g101", "u2003", 2, "[图片]", detail, null);
        waitUntil("shown", () -> last(chat).getMessageType() == MessageType.IMAGE);
        File album = RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures");

        longPress(lastRow(chat).findViewById(R.id.wdb_talk_msg_image));
        tap(popMenu(), "保存");
        settle(300);
        // Without WRITE_EXTERNAL_STORAGE the save writes nothing, so the app's external Pictures
        // dir holds 0 files; count also gives 0 if the dir does not exist.
        assertEquals(0, count(album));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(lastRow(chat).findViewById(R.id.wdb_talk_msg_image));
        tap(popMenu(), "保存");
        waitUntil("saved", () -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(album));
    }

    @Test
    public void anImageOpensTheViewerAndAQuoteItsPreviewUnlessRecalled() {
        TalkChatActivity chat = openChat("g101").get();
        row(chat, indexOf(chat, "[图片]")).findViewById(R.id.wdb_talk_msg_image).performClick();
        // A tap on a picture opens the viewer page, recognised by comment_image in the last URL.
        assertTrue(lastUrl().contains("comment_image"));

        longPress(row(chat, indexOf(chat, "想问下运费险包含吗")).findViewById(R.id.wdb_talk_msg_content));
        tap(popMenu(), "引用");
        send(chat, "补充一下");
        waitUntil("sent", () -> last(chat).getStatus() == Message.Status.SEND);
        // refChatContainer is the quote block inside my sent row; tapping it opens
        // MessageTextReviewDialog showing the quoted text.
        lastRow(chat).findViewById(R.id.refChatContainer).performClick();
        settle(200);
        Fragment review = chat.getSupportFragmentManager().findFragmentByTag("MessageTextReviewDialog");
        assertEquals("想问下运费险包含吗", ((TextView) review.getView().findViewById(R.id.tv_message_content)).getText().toString());
        ((DialogFragment) review).dismiss();

        JSONObject recall = new JSONObject();
        recall.put("groupId", "g101");
        recall.put("msgId", messages(chat).get(indexOf(chat, "想问下运费险包含吗")).getServerMsgId());
        // The original is recalled through a server call made as u2001; the same quote block then
        // shows the toast 消息已撤回，无法查看 ("message recalled, can't be viewed").
        server.call("u2001", "spacemessage.messageRecall", recall);
        lastRow(chat).findViewById(R.id.refChatContainer).performClick();
        settle(200);
        assertEquals("消息已撤回，无法查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureSizedOnlyInItsFileNameShowsInThatShape() {
        JSONObject detail = new JSONObject();
        // Posted before the chat opens, so the row is part of the first load; the only size given
        // is in the file name, 1080 by 1440.
        detail.put("bigUrl", "https://img.example/talk/look_1080_1440_q75.jpg");
        server.postMessage("g101", "u2003", 2, "[图片]", detail, null);
        TalkChatActivity chat = openChat("g101").get();
        ViewGroup.LayoutParams size = lastRow(chat).findViewById(R.id.wdb_talk_msg_image).getLayoutParams();
        assertTrue(size.height > 0);
        // 1080 / 1440 = 0.75, so the image view's width over height must be 0.75 within 0.01; the
        // height check above keeps the division meaningful.
        assertEquals(0.75f, size.width / (float) size.height, 0.01f);
    }

    @Test
    public void cardsSystemLinksAndLinksInTextOpenTheirPages() {
        TalkChatActivity chat = openChat("g101").get();
        row(chat, indexOf(chat, "[商品]羊毛混纺针织开衫")).findViewById(R.id.wdb_talk_chat_item_view_container).performClick();
        assertEquals("https://h5.example/item?itemId=880001", lastUrl());

        JSONObject link = new JSONObject();
        link.put("hyperlinksText", "活动规则");
        link.put("hyperlinksUrl", "https://h5.example/rules?id=2");
        // A msgType 1 message with hyperlinksText and hyperlinksUrl draws a ClickableSpan in
        // tv_message_content that opens the URL.
        server.postMessage("g101", "u2001", 1, "今晚直播抽奖", link, null);
        waitUntil("shown", () -> "今晚直播抽奖".equals(last(chat).getMessageData()));
        clickLink(lastRow(chat).findViewById(R.id.tv_message_content));
        assertEquals("https://h5.example/rules?id=2", lastUrl());

        // A plain text containing a URL gets that URL made clickable in the bubble.
        server.postText("g101", "u2003", "看这个 https://h5.example/live?id=7");
        waitUntil("shown", () -> last(chat).getMessageData().startsWith("看这个"));
        clickLink(lastRow(chat).findViewById(R.id.wdb_talk_msg_content));
        assertEquals("https://h5.example/live?id=7", lastUrl());

        // an invitation to the group I'm in says so; to another group it opens that chat
        JSONObject invite = new JSONObject();
        invite.put("title", "晓雯家宠粉1群");
        invite.put("jumpUrl", "app://wdb/talk_chat?spaceId=10086&groupId=g101");
        // Type 105 is the group invitation card, and the groupId in its jumpUrl decides the
        // outcome.
        server.postMessage("g101", "u2001", 105, "[群聊]晓雯家宠粉1群", invite, null);
        waitUntil("shown", () -> last(chat).getMessageType() == MessageType.JOIN_GROUP);
        lastRow(chat).findViewById(R.id.wdb_talk_chat_item_view_container).performClick();
        assertEquals("你已经在本群中", ShadowToast.getTextOfLatestToast());
        // The same detail object is reused with the jumpUrl pointing to another group.
        invite.put("jumpUrl", "app://wdb/talk_chat?spaceId=10086&groupId=g102");
        server.postMessage("g101", "u2001", 105, "[群聊]穿搭分享讨论组", invite, null);
        waitUntil("shown", () -> "[群聊]穿搭分享讨论组".equals(last(chat).getMessageData()));
        lastRow(chat).findViewById(R.id.wdb_talk_chat_item_view_container).performClick();
        // For another group the chat activity is started instead, and the group id is read from
        // the started intent's data.
        assertEquals("g102", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getQueryParameter("groupId"));
    }

    @Test
    public void aLongPressedCardDoesNotOpenOnRelease() {
        TalkChatActivity chat = openChat("g101").get();
        JSONObject detail = new JSONObject();
        detail.put("title", "我的秋冬穿搭");
        detail.put("textList", Arrays.asList("针织开衫+半裙", "卫衣+牛仔裤"));
        detail.put("jumpUrl", "https://h5.example/feed?id=9");
        // Four more card types (103, 105, 106 and 101) share one detail; together with the seeded
        // goods, shop, coupon and picture rows, that makes eight rows to hold.
        String[] posted = {"[动态]我的秋冬穿搭", "[群聊]穿搭分享讨论组", "[名片]陈晓雯", "[投票]周末穿哪套？"};
        int[] types = {103, 105, 106, 101};
        for (int i = 0; i < types.length; i++) {
            server.postMessage("g101", "u2001", types[i], posted[i], detail, null);
        }
        waitUntil("shown", () -> indexOf(chat, posted[3]) >= 0);
        for (String data : new String[]{"[商品]羊毛混纺针织开衫", "[店铺]晓雯家的好物铺", "[优惠券]宠粉专享券",
                posted[0], posted[1], posted[2], posted[3], "[图片]"}) {
            int opened = Nav.openedUrls().size();
            // Picture rows are held on the image view and every card on its container; the URL
            // count before and after must match, with the row's text as the failure message.
            hold(row(chat, indexOf(chat, data)).findViewById(data.equals("[图片]") ? R.id.wdb_talk_msg_image : R.id.wdb_talk_chat_item_view_container));
            assertEquals(data, opened, Nav.openedUrls().size());
        }
        // my own cards: the menu opens, the card does not
        for (int type : new int[]{106, 103, 104}) {
            // Posted as u1001. A hold must open the menu, which popMenu asserts is showing; the
            // dialog is dismissed before the URL count is compared.
            server.postMessage("g101", "u1001", type, "[链接]卡片" + type, detail, null);
            waitUntil("shown", () -> ("[链接]卡片" + type).equals(last(chat).getMessageData()));
            int opened = Nav.openedUrls().size();
            hold(lastRow(chat).findViewById(R.id.wdb_talk_chat_item_view_container));
            popMenu();
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals(opened, Nav.openedUrls().size());
        }
    }

    @Test
    public void aGoodsCardWithoutPriceShowsNoneAndAVoteItsMoreOptions() {
        TalkChatActivity chat = openChat("g101").get();
        // scrolled down from the seeded goods card, whose row then serves the next one
        for (int i = indexOf(chat, "[商品]羊毛混纺针织开衫"); i < messages(chat).size(); i++) {
            row(chat, i);
        }
        JSONObject good = new JSONObject();
        good.put("title", "燕麦色围巾");
        good.put("jumpUrl", "https://h5.example/item?itemId=880002");
        server.postMessage("g101", "u2001", 102, "[商品]燕麦色围巾", good, null);
        waitUntil("shown", () -> "[商品]燕麦色围巾".equals(last(chat).getMessageData()));
        // The new goods detail has no subTitle, so its price text must be empty.
        assertEquals("", ((TextView) lastRow(chat).findViewById(R.id.tv_good_price)).getText().toString());

        JSONObject vote = new JSONObject();
        vote.put("title", "下周上新选哪款？");
        // Five options; the click below is on iv_vote_model and must open the vote's jumpUrl.
        vote.put("textList", Arrays.asList("开衫", "毛衣", "卫衣", "围巾", "大衣"));
        vote.put("jumpUrl", "https://h5.example/vote?id=72");
        server.postMessage("g101", "u2001", 101, "[投票]下周上新选哪款？", vote, null);
        waitUntil("shown", () -> last(chat).getMessageType() == MessageType.VOTE);
        lastRow(chat).findViewById(R.id.iv_vote_model).performClick();
        assertEquals("https://h5.example/vote?id=72", lastUrl());
    }

    @Test
    public void anAvatarOpensTheProfileAndRefreshesTheName() {
        TalkChatActivity chat = openChat("g101").get();
        // The rename happens before the tap; the wait below then expects the row to show the new
        // name.
        server.renameUser("u2002", "Kevin 售后");
        row(chat, indexOf(chat, "M码正好，版型偏宽松")).findViewById(R.id.wdb_talk_user_icon).performClick();
        assertTrue(lastUrl().endsWith("seller_profile?showChat=1&sourceType=2&userId=u2002"));
        waitUntil("the new name", () -> "Kevin 售后".equals(((TextView) row(chat, indexOf(chat, "M码正好，版型偏宽松"))
                .findViewById(R.id.wdb_talk_user_name)).getText().toString()));
    }

    @Test
    public void aSentCardDrawnInTheRowOfAnotherShowsOnlyItsOwnState() {
        TalkChatActivity chat = openChat("g101").get();
        // Posts several of my own card kinds, with eight texts in between so the list must scroll
        // between them: an old feed card, a goods card with no price, a five-option text vote, an
        // image vote and a priced goods card.
        server.postMessage("g101", "u1001", 103, "[链接]旧动态", JSONObject.parseObject("{\"title\":\"旧动态\",\"type\":2}"), null);
        server.postMessage("g101", "u1001", 102, "[商品]无价商品", JSONObject.parseObject("{\"title\":\"无价商品\"}"), null);
        server.postMessage("g101", "u1001", 101, "[投票]文字投票", JSONObject.parseObject(
                "{\"title\":\"穿哪件\",\"jumpUrl\":\"https://h5.example/vote?id=1\",\"textList\":[\"A\",\"B\",\"C\",\"D\",\"E\"]}"), null);
        for (int i = 0; i < 8; i++) {
            server.postText("g101", "u2003", "第" + i + "条");
        }
        server.postMessage("g101", "u1001", 101, "[投票]图片投票", JSONObject.parseObject(
                "{\"title\":\"选图\",\"jumpUrl\":\"https://h5.example/vote?id=2\",\"imageList\":[\"a\",\"b\",\"c\",\"d\",\"e\"]}"), null);
        server.postMessage("g101", "u1001", 102, "[商品]开衫", JSONObject.parseObject("{\"title\":\"开衫\",\"subTitle\":\"¥199.00\"}"), null);
        waitUntil("shown", () -> "[商品]开衫".equals(last(chat).getMessageData()));
        // With the link down, the share below ends in SEND_FAIL, which the last line waits for.
        server.takeLinkDown();
        ShareMessageHelper.INSTANCE.shareMessage(chat, JSON.parseObject("{\"msgType\":103,\"title\":\"新动态\"}", ShareBean.class), "g101", "");
        RecyclerView list = ((WdRecyclerView) chat.findViewById(R.id.recyclerView)).getContentView();
        waitUntil("the shared card is drawn", () -> "[链接]新动态".equals(last(chat).getMessageData())
                && list.findViewHolderForAdapterPosition(adapter(chat).getItemCount() - 1) != null);
        // Halts the scroll that brought the new card into view, so scrollTo's drags start from a
        // still list.
        list.stopScroll();

        // A negative dy drags the list upward, toward older rows.
        scrollTo(chat, "[投票]文字投票", -20).findViewById(R.id.iv_vote_model).performClick();
        assertEquals("https://h5.example/vote?id=1", lastUrl());
        assertEquals("", ((TextView) scrollTo(chat, "[商品]无价商品", -20).findViewById(R.id.tv_good_price)).getText().toString());
        // down to the sending card and at once up again: its row now draws the sent one
        scrollTo(chat, "[链接]新动态", 20);
        View feed = scrollTo(chat, "[链接]旧动态", -20);
        settle(300);
        // The old feed card, drawn in a row that last showed the sending card, must have its
        // sending status view GONE.
        assertEquals(View.GONE, feed.findViewById(R.id.wdb_talk_sending_status).getVisibility());
        waitUntil("the share fails", () -> last(chat).getStatus() == Message.Status.SEND_FAIL);
    }

    /** Drags the list by dy at a time, as a finger would, until the message's row comes in. */
    private static View scrollTo(TalkChatActivity chat, String data, int dy) {
        RecyclerView list = ((WdRecyclerView) chat.findViewById(R.id.recyclerView)).getContentView();
        // Adapter positions count header rows, so the message index is shifted by
        // getHeaderLayoutCount; with one header, message 30 is at position 31.
        int position = adapter(chat).getHeaderLayoutCount() + indexOf(chat, data);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the list is
        // dragged by dy until it is.
        while (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollBy(0, dy);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void send(TalkChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.talkChatMessageET)).setText(text);
        chat.findViewById(R.id.talkChatSendBtn).performClick();
    }

    private static void longPress(View view) {
        // settle(100) gives the long-press menu dialog time to appear before popMenu reads it.
        view.performLongClick();
        settle(100);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void hold(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events are at (5, 5) in the view's own coordinates and share the down time; 800 ms
        // between them is past the long-press time, and the 200 ms after gives any click from the
        // lift time to run.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(800);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        settle(200);
    }

    private static View popMenu() {
        // Takes the most recent dialog Robolectric has seen; asserting that it is showing catches
        // a menu that never opened or was already dismissed.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu.getWindow().getDecorView();
    }

    /** Taps the view that shows the text, as a finger would: the nearest clickable one around it. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text + " shown", view);
        // Climbs from the matched text to the nearest view with a click listener, the text view
        // itself included, since labels often sit inside the clickable item.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(200);
    }

    private static View find(View view, String text) {
        // Searches depth-first with children in index order and needs the whole text to match
        // exactly; the first match wins, so a label shown twice resolves to the earlier one in the
        // tree.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first ClickableSpan over the whole text; the text must be Spanned for the
        // cast, and with no spans the index 0 fails.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    private static String lastUrl() {
        List<String> urls = Nav.openedUrls();
        // The latest URL is the last element; with none opened, get(-1) throws.
        return urls.get(urls.size() - 1);
    }

    private static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 40 × 30 solid-colour bitmap written as a PNG into the cache dir; PNG ignores the
        // quality of 100, and its file path is what the tests queue or post.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int count(File dir) {
        String[] names = dir.list();
        // dir.list() returns null when the directory doesn't exist, which counts as 0 files.
        return names == null ? 0 : names.length;
    }
}
