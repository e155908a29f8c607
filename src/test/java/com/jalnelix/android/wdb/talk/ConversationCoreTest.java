/*
 * Drives the messaging core with no activity. enter() opens a conversation through
 * ConversationManager, sets the self member and records each onMessageChange batch. Most tests
 * wait for the server-side subscription before acting, since loads, sends, pushes and recalls all
 * go over the link. After each test leave() takes the entered group off the page again, so the
 * next test starts unsubscribed. configLivesInTalkDb checks TalkDao's key-value config instead.
 */
package com.jalnelix.android.wdb.talk;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.IMessageChangeListener;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent;
import com.jalnelix.android.wdb.talk.db.TalkDao;
import com.jalnelix.android.wdb.talk.link.NotifyManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The messaging core as the chat page drives it: ConversationManager, Conversation, the link and
 * the server, without the screen.
 */
public class ConversationCoreTest extends TalkTestSupport {

    /**
     * Each onMessageChange call appends its change batch here and its isFirstPage flag to
     * firstPages at the same index. Tests count calls by changes.size().
     */
    private final List<List<Message>> changes = new ArrayList<>();
    private final List<Boolean> firstPages = new ArrayList<>();
    private Conversation conversation;

    /**
     * Registers the listener after the self info is set; onMessageUpdate is ignored, so only whole
     * batches are tracked.
     */
    private Conversation enter(String groupId) {
        conversation = ConversationManager.INSTANCE.pageEnterConversationPage(groupId);
        conversation.setMSelfInfo(new GroupMemberInfo("u1001"));
        conversation.getMSelfInfo().setName("林小满");
        conversation.addMessageChangeListener(new IMessageChangeListener() {
            @Override
            public void onMessageChange(List<Message> all, List<Message> change, boolean isNew, boolean isFirstPage) {
                changes.add(change);
                firstPages.add(isFirstPage);
            }

            @Override
            public void onMessageUpdate(int position, int count) {
            }
        });
        return conversation;
    }

    @After
    public void leave() {
        // Null when a test never entered a conversation, as in configLivesInTalkDb.
        if (conversation != null) {
            ConversationManager.INSTANCE.pageLeaveConversationPage(conversation.getMGroupId());
        }
    }

    /**
     * loadMoreMsg with true loads the newest page: 20 messages, whose last is the server's entry
     * 24. With false it pages backwards: the remaining 5, then an empty batch that is still
     * reported as a change.
     */
    @Test
    public void enteringSubscribesAndLoadsPagesBackwards() {
        enter("g101");
        waitUntil("subscribed", () -> server.group("g101").getIntValue("subscriberCount") == 1);
        ConversationManager.INSTANCE.loadMoreMsg("g101", true);
        waitUntil("the first page", () -> changes.size() == 1);
        assertEquals(20, changes.get(0).size());
        assertEquals(server.messages("g101").getJSONObject(24).getLongValue("serverMsgId"), conversation.lastMessage().getServerMsgId());

        ConversationManager.INSTANCE.loadMoreMsg("g101", false);
        waitUntil("the older page", () -> changes.size() == 2);
        assertEquals(5, changes.get(1).size());
        assertEquals(25, conversation.getAllMessage().size());
        ConversationManager.INSTANCE.loadMoreMsg("g101", false);
        waitUntil("nothing older", () -> changes.size() == 3);
        assertTrue(changes.get(2).isEmpty());
    }

    /**
     * An acked send turns SEND and takes the serverMsgId of the server's stored entry 25. A text
     * from another member arrives by push. A recall made through the server API as u2001 marks
     * that message recalled, naming u2001 as recaller.
     */
    @Test
    public void aSentTextIsAckedAndOthersMessagesAndRecallsArePushed() {
        enter("g101");
        waitUntil("subscribed", () -> server.group("g101").getIntValue("subscriberCount") == 1);
        Message sent = new Message("u1001", "g101", new TextMessageContent("到货了吗？"));
        conversation.sendMessage(sent);
        waitUntil("acked", () -> sent.getStatus() == Message.Status.SEND);
        assertEquals("到货了吗？", server.messages("g101").getJSONObject(25).getString("msgBody"));
        assertEquals(server.messages("g101").getJSONObject(25).getLongValue("serverMsgId"), sent.getServerMsgId());

        long id = server.postText("g101", "u2003", "明天发货");
        waitUntil("pushed", () -> conversation.lastMessage().getServerMsgId() == id);
        assertEquals("明天发货", conversation.lastMessage().getMessageData());

        JSONObject recall = new JSONObject();
        recall.put("groupId", "g101");
        recall.put("msgId", id);
        // server.call issues the API request as user u2001; code 0 is the success the test
        // expects.
        assertEquals(0, server.call("u2001", "spacemessage.messageRecall", recall).getIntValue("code"));
        waitUntil("recalled", () -> conversation.lastMessage().getMessageContent().isReCall() == 1);
        assertEquals("u2001", conversation.lastMessage().getMessageContent().getRecallerId());
    }

    /**
     * A recall notice is fed straight into NotifyManager.onData. It names the message by
     * serverMsgId, carries recallerName and no recaller id, and still marks the message recalled.
     * The notice body travels as a JSON string inside the outer frame's content field.
     */
    @Test
    public void aRecallNoticeWithoutTheRecallerStillRecalls() {
        enter("g101");
        waitUntil("subscribed", () -> server.group("g101").getIntValue("subscriberCount") == 1);
        long id = server.postText("g101", "u2003", "明天发货");
        waitUntil("pushed", () -> conversation.lastMessage() != null);
        JSONObject recall = new JSONObject();
        recall.put("groupId", "g101");
        recall.put("serverMsgId", id);
        recall.put("recallerName", "陈晓雯");
        JSONObject frame = new JSONObject();
        frame.put("type", "msg_recall_notify");
        frame.put("content", recall.toJSONString());
        NotifyManager.getInstance().onData(frame.toJSONString().getBytes());
        waitUntil("recalled", () -> conversation.lastMessage().getMessageContent().isReCall() == 1);
    }

    /**
     * Ten rounds of ban followed by unban, each given 200 ms. Every round must end with banned
     * type 0, so notices must be applied in the order they arrived.
     */
    @Test
    public void aMuteAndAnUnmuteApplyInTheOrderTheyCame() {
        enter("g101");
        waitUntil("subscribed", () -> server.group("g101").getIntValue("subscriberCount") == 1);
        for (int i = 0; i < 10; i++) {
            server.banGroup("g101");
            server.unbanGroup("g101");
            settle(200);
            assertEquals(0, conversation.getBannedType());
        }
    }

    /**
     * In g103 the user is muted: the server refuses the send, the callback gets code 4003 and the
     * message ends SEND_FAIL.
     */
    @Test
    public void aSendRefusedByTheServerFails() {
        enter("g103");
        waitUntil("subscribed", () -> server.group("g103").getIntValue("subscriberCount") == 1);
        // A one-element array, so that the lambda can record the code.
        int[] code = {0};
        Message sent = new Message("u1001", "g103", new TextMessageContent("能说话吗"));
        conversation.sendMessage(sent, (respCode, respDetail) -> code[0] = respCode);
        waitUntil("refused", () -> code[0] != 0);
        assertEquals(4003, code[0]);
        assertEquals(Message.Status.SEND_FAIL, sent.getStatus());
    }

    /**
     * With the link down the message stays SENDING for at least 200 ms, then fails when no ack
     * comes. The server still holds only its 25 messages.
     */
    @Test
    public void aSendWithNoAckFailsAfterItsTime() {
        enter("g101");
        waitUntil("subscribed", () -> server.group("g101").getIntValue("subscriberCount") == 1);
        server.takeLinkDown();
        Message sent = new Message("u1001", "g101", new TextMessageContent("在吗"));
        conversation.sendMessage(sent);
        settle(200);
        assertEquals(Message.Status.SENDING, sent.getStatus());
        waitUntil("failed", () -> sent.getStatus() == Message.Status.SEND_FAIL);
        assertEquals(25, server.messages("g101").size());
    }

    /**
     * A second save under the same key replaces the first value. The close guard must report no
     * Cursor left open by these reads and writes.
     */
    @Test
    public void configLivesInTalkDb() {
        TalkDao.INSTANCE.saveConfig("lastOpenConversationTime", "2026-12-16");
        waitUntil("saved", () -> "2026-12-16".equals(TalkDao.INSTANCE.loadConfig("lastOpenConversationTime")));
        TalkDao.INSTANCE.saveConfig("lastOpenConversationTime", "2026-12-17");
        waitUntil("replaced", () -> "2026-12-17".equals(TalkDao.INSTANCE.loadConfig("lastOpenConversationTime")));
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(e -> String.valueOf(e.getMessage()).contains("Cursor")));
    }
}
