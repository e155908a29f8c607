/*
 * Tests features around the chat page: the join prompt for a group the user isn't in, the notice
 * bar and its @-mention jump, the activity banner, sign-up bar and detail sheet, the title bar's
 * more page, the group drawer and group creation. Pages opened are checked through Nav.openedUrls
 * and shares through WDBShareManager.getRequests, both read after a tap. Dialog fragments are
 * found by tag after a short settle. The helpers at the end find title-bar buttons, back arrows
 * and rows by child position or text, so layout changes there break these tests.
 */
package com.jalnelix.android.wdb.talk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GroupFeaturesTest extends TalkTestSupport {

    /**
     * The user first leaves g101 and then opens g102, which they haven't joined. A blocked action
     * raises EnterGroupDialog, and cancelling keeps the join tip. Confirming from the tip shows
     * the input. The server then lists the user in g102 but not in g101, so a join that also
     * touched g101 would fail the last check.
     */
    @Test
    public void aBlockedActionAsksToJoinAndTheTipJoinsThisGroupOnly() {
        server.memberLeaves("g101", "u1001");
        TalkChatActivity chat = openChat("g102").get();
        // a blocked action (the "more" page) asks first; "再看看" leaves things as they are
        titleButton(chat, 0).performClick();
        View dialog = dialogView(chat, "EnterGroupDialog");
        assertEquals(View.GONE, dialog.findViewById(R.id.checkbox_add_group).getVisibility());
        dialog.findViewById(R.id.tv_cancel).performClick();
        settle(100);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.container_un_join_tip).getVisibility());

        chat.findViewById(R.id.container_un_join_tip).performClick();
        dialogView(chat, "EnterGroupDialog").findViewById(R.id.tv_enter).performClick();
        waitUntil("the input shows", () -> chat.findViewById(R.id.container_input).getVisibility() == View.VISIBLE);
        assertTrue(memberIds("g102").contains("u1001"));
        assertFalse(memberIds("g101").contains("u1001"));
    }

    /**
     * The bar first shows the group notice, and tapping it opens the notice page for g101. The bar
     * then stays up with the @ notice. Tapping that scrolls to the mentioning message and
     * highlights it, after which the bar hides.
     */
    @Test
    public void theNoticeBarOpensTheGroupNoticeThenJumpsToTheMention() {
        TalkChatActivity chat = openChat("g101").get();
        View bar = chat.findViewById(R.id.ll_notice_container);
        TextView title = chat.findViewById(R.id.tv_notice_title);
        TextView message = chat.findViewById(R.id.tv_notice_message);
        waitUntil("the group notice", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("群公告", title.getText().toString());
        assertEquals("每周三晚8点上新，群内专享券", message.getText().toString());
        bar.performClick();
        assertEquals("https://h5.example/notice?groupId=g101", last(Nav.openedUrls()));

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Kevin Zhou@了你", message.getText().toString());
        tapToTheMention(chat, bar);
        waitUntil("the bar hides", () -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void aMentionBeyondTheLoadedPagesIsLoadedThenHighlighted() {
        // The 25 new messages come after the mention and fill the first 20-message page, so the
        // tap must load older pages before the mention can be highlighted.
        server.takeLinkDown(); // no reminders of these
        for (int i = 0; i < 25; i++) {
            server.postText("g101", "u2003", "刷屏" + i);
        }
        server.bringLinkBack();
        TalkChatActivity chat = openChat("g101").get();
        View bar = chat.findViewById(R.id.ll_notice_container);
        waitUntil("the group notice", () -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        tapToTheMention(chat, bar);
    }

    /**
     * The createActivity extra on g102 brings up the activity banner, the sign-up bar and the
     * detail sheet. The banner and the sign-up bar open the same activity page. Closing the
     * sign-up bar hides it. The sheet's action shares a card with msgType 103 and the activity
     * URL.
     */
    @Test
    public void theActivityBannerTheSignUpBarAndTheDetailSheetOpenAndShare() {
        TalkChatActivity chat = openChat(chatIntent("g102").putExtra("createActivity", 1)).get();
        waitUntil("the banner", () -> chat.findViewById(R.id.view_ac_msg).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(chat.findViewById(R.id.view_ac_msg)).contains("周末探店拼团"));
        chat.findViewById(R.id.layout_ac_see_more).performClick();
        assertEquals("https://h5.example/activity?id=501", last(Nav.openedUrls()));

        View signUp = chat.findViewById(R.id.view_ac_apply);
        assertEquals(View.VISIBLE, signUp.getVisibility());
        assertEquals("4人已报名", ((TextView) signUp.findViewById(R.id.tv_user_apply_num)).getText().toString());
        assertEquals("×", ((TextView) signUp.findViewById(R.id.iv_close)).getText().toString());
        // Counting the opened URLs shows the next tap opens a page itself, not just that the last
        // URL is unchanged.
        int opened = Nav.openedUrls().size();
        signUp.findViewById(R.id.layout_to_user_apply).performClick();
        assertEquals(opened + 1, Nav.openedUrls().size());
        assertEquals("https://h5.example/activity?id=501", last(Nav.openedUrls()));
        signUp.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, signUp.getVisibility());

        // The latest dialog is taken to be the activity detail sheet shown on entering.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.iv_ac_todo).performClick();
        Map<?, ?> card = (Map<?, ?>) last(WDBShareManager.getRequests()).extensionInfo.get("spaceGroup");
        assertEquals(103, card.get("msgType"));
        assertEquals("https://h5.example/activity?id=501", card.get("jumpUrl"));
        sheet.findViewById(R.id.iv_ac_close).performClick();
        assertFalse(sheet.isShowing());
    }

    /**
     * Right-hand title button 0 opens the group's page in the space.
     */
    @Test
    public void theMorePageOpensForTheGroup() {
        TalkChatActivity chat = openChat("g101").get();
        titleButton(chat, 0).performClick();
        assertEquals("https://h5.example/space/group?groupId=g101", last(Nav.openedUrls()));
    }

    /**
     * Title button 1 opens the drawer. Back closes it without finishing the activity. A swipe from
     * the left edge opens it again, and the group title bar's back arrow closes it. Picking a
     * group row switches the chat and closes the drawer.
     */
    @Test
    public void theDrawerOpensByIconOrEdgeClosesByBackAndSwitchesGroup() {
        TalkChatActivity chat = openChat("g101").get();
        // The drawer is taken to be the parent of container_body, and its visibility stands for
        // open or closed.
        View drawer = ((View) chat.findViewById(R.id.container_body).getParent());
        titleButton(chat, 1).performClick();
        settle(100);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // While the drawer is open, back only closes it, so the activity must not be finishing.
        chat.onBackPressed();
        assertEquals(View.GONE, drawer.getVisibility());
        assertFalse(chat.isFinishing());

        swipeFromLeftEdge(chat);
        assertEquals(View.VISIBLE, drawer.getVisibility());
        backOf((CommonTitlebar) chat.findViewById(R.id.group_title)).performClick();
        settle(100);
        assertEquals(View.GONE, drawer.getVisibility());

        titleButton(chat, 1).performClick();
        settle(100);
        RecyclerView groups = ((WdRecyclerView) chat.findViewById(R.id.group_List)).getContentView();
        waitUntil("the groups", () -> groupRow(groups, "穿搭分享讨论组") != null);
        groupRow(groups, "穿搭分享讨论组").performClick();
        waitUntil("the other group shows", () -> title(chat).startsWith("穿搭分享讨论组"));
        assertEquals(View.GONE, drawer.getVisibility());
    }

    /**
     * The create-group dialog is opened and the activity is recreated, so the dialog fragment must
     * come back under its tag. With an empty name the button is disabled, and a whitespace name is
     * refused with a toast. A real name creates g104 in space 10086 with the theme, shows it with
     * 1 member and dismisses the dialog.
     */
    @Test
    public void aGroupIsCreatedFromTheDrawerOnlyWithANameAfterARotationToo() {
        ActivityController<TalkChatActivity> controller = openChat("g101");
        titleButton(controller.get(), 1).performClick();
        settle(100);
        controller.get().findViewById(R.id.container_create_group).performClick();
        settle(100);
        controller.recreate();
        TalkChatActivity chat = controller.get();
        View dialog = dialogView(chat, "CreateGroupDialog");
        assertFalse(dialog.findViewById(R.id.tv_create_group).isEnabled());
        ((EditText) dialog.findViewById(R.id.et_title)).setText("  ");
        dialog.findViewById(R.id.tv_create_group).performClick();
        waitUntil("refused", () -> "请填写群名称".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.et_title)).setText("周末约拍群");
        ((EditText) dialog.findViewById(R.id.et_content)).setText("一起出片");
        dialog.findViewById(R.id.tv_create_group).performClick();
        waitUntil("the new group shows", () -> title(chat).equals("周末约拍群(1)"));
        // g104 is the id the server gives the next group created after g101 to g103.
        assertEquals("一起出片", server.group("g104").getString("theme"));
        assertEquals("10086", server.group("g104").getString("spaceId"));
        assertNull(chat.getSupportFragmentManager().findFragmentByTag("CreateGroupDialog"));
    }

    /** Taps the bar showing the @ notice; returns once the mentioning message is highlighted. */
    private static void tapToTheMention(TalkChatActivity chat, View bar) {
        // the highlight is a one-second flash: frames follow the clock, so that it can be seen
        ShadowChoreographer.setPaused(true);
        try {
            bar.performClick();
            // The row is looked up on each poll because the list is still scrolling and rebinding
            // rows.
            waitUntil("the mention is highlighted", () -> {
                int mention = indexOf(chat, "@林小满\u2005你问的开衫今晚直播会讲到");
                View row = mention < 0 ? null : shownRow(chat, mention);
                // getCurrent takes the background's drawable for its current state; the test
                // expects the GradientDrawable color 0xFFFFF1B8 while the flash is on.
                return row != null && ((GradientDrawable) row.findViewById(R.id.wdb_talk_msg_content)
                        .getBackground().getCurrent()).getColor().getDefaultColor() == 0xFFFFF1B8;
            });
        } finally {
            // Frames are let go again even if the wait fails, so that later tests do not run with
            // the choreographer paused.
            ShadowChoreographer.setPaused(false);
        }
    }

    /**
     * Children of the title bar's right layout by index: the tests use 0 for the more page and 1
     * for the drawer.
     */
    private static View titleButton(TalkChatActivity chat, int index) {
        return ((CommonTitlebar) chat.findViewById(R.id.chatTitleBar)).getRightLayout().getChildAt(index);
    }

    /**
     * The back arrow is taken as the first child of the title bar's first child.
     */
    private static View backOf(CommonTitlebar bar) {
        return ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
    }

    /**
     * The settle gives a just-shown dialog fragment time to be committed. A missing tag or a
     * fragment with no view fails here.
     */
    private static View dialogView(TalkChatActivity chat, String tag) {
        settle(100);
        return ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /** The message's row where the list shows it now, or null. */
    private static View shownRow(TalkChatActivity chat, int index) {
        RecyclerView list = ((WdRecyclerView) chat.findViewById(R.id.recyclerView)).getContentView();
        // Adapter positions count the header rows, so the message index is shifted by
        // getHeaderLayoutCount. The result is null when that row isn't laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(adapter(chat).getHeaderLayoutCount() + index);
        return holder != null ? holder.itemView : null;
    }

    /**
     * Only attached children are searched, so this returns null until the row is laid out;
     * endsWith tolerates text placed before the name.
     */
    private static View groupRow(RecyclerView groups, String name) {
        for (int i = 0; i < groups.getChildCount(); i++) {
            View child = groups.getChildAt(i);
            TextView title = child.findViewById(R.id.tv_group_title);
            if (title != null && title.getText().toString().endsWith(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Touch down at x 5, near the left edge, at mid-height. Seven moves follow at x 40, 100 and on
     * to 400, each timed t plus x. The gesture ends at x 400 at t plus 500.
     */
    private static void swipeFromLeftEdge(TalkChatActivity chat) {
        View root = chat.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float y = root.getHeight() / 2f;
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 40; x <= 400; x += 60) {
            chat.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        chat.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 400, y, 0));
        settle(100);
    }

    private List<String> memberIds(String groupId) {
        JSONArray members = server.group(groupId).getJSONArray("members");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            ids.add(members.getJSONObject(i).getString("userId"));
        }
        return ids;
    }

    /**
     * Carries space 10086, the space the tests' groups are in.
     */
    private static Intent chatIntent(String groupId) {
        return new Intent(RuntimeEnvironment.getApplication(), TalkChatActivity.class)
                .putExtra("spaceId", "10086").putExtra("groupId", groupId);
    }

    /**
     * Throws on an empty list.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
