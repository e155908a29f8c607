package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in support, not part of the module: the remote "space" server of the chat module, run in
 * process. It keeps users, spaces, groups (with members, roles and bans) and messages in memory,
 * seeded from the "server" section of stubs/settings.json. It answers the module's API calls
 * (call(), see SpaceApi) and serves the long link (see LinkSession): an upstream "msg_send" frame
 * is stored under a new server message id, acked to its sender, pushed as "msg_notify" to the
 * other sessions subscribed to the group and as "message_remind_notify" to bound members who are
 * not. It speaks JSON only, the way a remote server would. The public operations below let tests
 * and the launcher play the other side: other members, the group owner, the network.
 */
public final class SpaceServer {
    public static final int ROLE_OWNER = 9999;
    public static final int ROLE_ADMIN = 5000;
    public static final int ROLE_NORMAL = 0;

    static final int TYPE_TEXT = 0;
    static final int TYPE_SYSTEM = 1;
    static final int TYPE_IMAGE = 2;
    static final int TYPE_BIG_EMOJI = 3;

    /** Send-ack codes: 200000 is success, the others are the ones the module's ack class lists. */
    static final int ACK_OK = 200000;
    static final int ACK_DISSOLVED = 4000;
    static final int ACK_NOT_MEMBER = 4001;
    static final int ACK_GROUP_BANNED = 4002;
    static final int ACK_USER_BANNED = 4003;

    private static final SpaceServer instance = new SpaceServer();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Space> spaces = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    JSONArray panelConfig = new JSONArray();
    private long nextMsgId;
    private final SpaceApi api = new SpaceApi(this);

    /** Every link client that ever connected, told when the link comes back. */
    private final Set<LinkSession> clients = new LinkedHashSet<>();
    /** The connected sessions, with their bound user and subscribed groups. */
    private final Map<LinkSession, Session> sessions = new LinkedHashMap<>();
    private boolean online = true;

    private SpaceServer() {
        reset();
    }

    public static SpaceServer get() {
        return instance;
    }

    // ---------------------------------------------------------------------------------------
    // API

    /**
     * Answers one API call made by userId (null when nobody is signed in). The answer is
     * {"code":0,"message":"success","result":...} or {"code":...,"message":...,"description":...}.
     */
    public synchronized JSONObject call(String userId, String apiName, JSONObject request) {
        JSONObject response = new JSONObject();
        try {
            Object result = api.answer(userId, apiName, request != null ? request : new JSONObject());
            response.put("code", 0);
            response.put("message", "success");
            response.put("result", result);
        } catch (ApiError e) {
            response.put("code", e.code);
            response.put("message", e.getMessage());
            response.put("description", e.getMessage());
        }
        // Sent as text, so the caller never shares the server's objects.
        return JSON.parseObject(response.toJSONString());
    }

    /** {userId, nickName, headImgUrl} of a known user, or null. */
    public synchronized JSONObject user(String userId) {
        User user = userId != null ? users.get(userId) : null;
        if (user == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("userId", user.id);
        json.put("nickName", user.nickName);
        json.put("headImgUrl", user.headImgUrl);
        return json;
    }

    // ---------------------------------------------------------------------------------------
    // Operations of the other side

    /** Back to the seed of stubs/settings.json; the link comes back up if it was down. */
    public synchronized void reset() {
        users.clear();
        spaces.clear();
        groups.clear();
        JSONObject seed = Settings.section("server");
        long now = System.currentTimeMillis();

        for (JSONObject json : objects(seed.getJSONArray("users"))) {
            User user = new User();
            user.id = json.getString("userId");
            user.nickName = json.getString("nickName");
            user.headImgUrl = json.getString("headImgUrl");
            user.realAuth = !json.containsKey("realAuth") || json.getBooleanValue("realAuth");
            users.put(user.id, user);
        }
        for (JSONObject json : objects(seed.getJSONArray("spaces"))) {
            Space space = new Space();
            space.id = json.getString("spaceId");
            space.name = json.getString("spaceName");
            space.img = json.getString("spaceImg");
            space.source = json.getIntValue("spaceSource");
            space.ownerId = json.getString("ownerId");
            space.masterGroupId = json.getString("masterGroupId");
            space.extendList = json.containsKey("extends") ? copy(json.getJSONArray("extends")) : new JSONArray();
            spaces.put(space.id, space);
        }
        panelConfig = seed.containsKey("panelConfig") ? copy(seed.getJSONArray("panelConfig")) : new JSONArray();

        // Message ids follow time across all groups, so the newest message has the highest id.
        List<Object[]> seeded = new ArrayList<>();
        for (JSONObject json : objects(seed.getJSONArray("groups"))) {
            Group group = new Group();
            group.id = json.getString("groupId");
            group.spaceId = json.getString("spaceId");
            group.name = json.getString("groupName");
            group.img = json.getString("groupImg");
            group.theme = json.getString("theme");
            group.noticeUrl = json.getString("noticeUrl");
            group.discuss = json.getIntValue("discuss");
            group.official = json.getIntValue("official");
            group.forbidden = json.getBooleanValue("forbidden");
            group.forbiddenJoin = json.getBooleanValue("forbiddenJoin");
            group.dissolved = json.getBooleanValue("dissolved");
            group.extendInfo = json.containsKey("extendInfo") ? copy(json.getJSONObject("extendInfo")) : null;
            for (JSONObject memberJson : objects(json.getJSONArray("members"))) {
                Member member = new Member();
                member.userId = memberJson.getString("userId");
                member.role = memberJson.getIntValue("role");
                member.top = memberJson.getBooleanValue("top");
                member.noDisturb = memberJson.getBooleanValue("noDisturb");
                int bannedHours = memberJson.getIntValue("bannedHours");
                member.bannedUntil = bannedHours < 0 ? Long.MAX_VALUE : bannedHours > 0 ? now + bannedHours * 3600_000L : 0;
                group.members.put(member.userId, member);
            }
            for (JSONObject msgJson : objects(json.getJSONArray("messages"))) {
                seeded.add(new Object[]{group, msgJson});
            }
            groups.put(group.id, group);
        }
        seeded.sort((a, b) -> Long.compare(((JSONObject) b[1]).getLongValue("minutesAgo"), ((JSONObject) a[1]).getLongValue("minutesAgo")));
        nextMsgId = 10001;
        for (Object[] entry : seeded) {
            Group group = (Group) entry[0];
            JSONObject json = (JSONObject) entry[1];
            Msg msg = new Msg();
            msg.id = nextMsgId++;
            msg.clientMsgId = msg.id;
            msg.groupId = group.id;
            msg.senderId = json.getString("from");
            msg.type = json.getIntValue("type");
            msg.body = json.getString("body");
            msg.detail = copy(json.getJSONObject("detail"));
            msg.extra = copy(json.getJSONObject("extra"));
            msg.time = now - json.getLongValue("minutesAgo") * 60_000L;
            if (json.containsKey("recalledBy")) {
                markRecalled(msg, json.getString("recalledBy"));
            }
            group.messages.add(msg);
        }
        // "unread": how many of the group's last messages the member has not read yet.
        for (JSONObject json : objects(seed.getJSONArray("groups"))) {
            Group group = groups.get(json.getString("groupId"));
            for (JSONObject memberJson : objects(json.getJSONArray("members"))) {
                int read = group.messages.size() - memberJson.getIntValue("unread");
                group.members.get(memberJson.getString("userId")).readMsgId = read > 0 ? group.messages.get(read - 1).id : 0;
            }
        }
        // Link sessions keep their bindings and subscriptions: they are not part of the seed.
        bringLinkBack();
    }

    /** Another member posts a message; returns its server message id. */
    public synchronized long postMessage(String groupId, String userId, int msgType, String body, JSONObject detail, JSONObject extra) {
        Group group = existingGroup(groupId);
        if (group.dissolved || !group.members.containsKey(userId)) {
            throw new IllegalStateException(userId + " can't post in " + groupId);
        }
        Msg msg = store(group, userId, msgType, body, copy(detail), copy(extra), 0);
        deliver(group, msg, null);
        return msg.id;
    }

    public long postText(String groupId, String userId, String text) {
        return postMessage(groupId, userId, TYPE_TEXT, text, null, null);
    }

    /** Bans a member for the given hours (-1: with no end). */
    public synchronized void banMember(String groupId, String userId, int hours) {
        Group group = existingGroup(groupId);
        existingMember(group, userId).bannedUntil = hours < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + hours * 3600_000L;
        pushToMember(group, userId, "group_banned_notify", banned(group, 2, 1, hours < 0 ? -1 : hours));
    }

    public synchronized void unbanMember(String groupId, String userId) {
        Group group = existingGroup(groupId);
        existingMember(group, userId).bannedUntil = 0;
        pushToMember(group, userId, "group_banned_notify", banned(group, 2, 0, 0));
    }

    /** Bans the whole group: only the owner and admins may still speak. */
    public synchronized void banGroup(String groupId) {
        Group group = existingGroup(groupId);
        group.forbidden = true;
        pushToGroup(group, "group_banned_notify", banned(group, 1, 1, 0));
    }

    public synchronized void unbanGroup(String groupId) {
        Group group = existingGroup(groupId);
        group.forbidden = false;
        pushToGroup(group, "group_banned_notify", banned(group, 1, 0, 0));
    }

    public synchronized void memberJoins(String groupId, String userId) {
        Group group = existingGroup(groupId);
        if (!users.containsKey(userId)) {
            throw new IllegalArgumentException("no user " + userId);
        }
        join(group, userId);
    }

    public synchronized void memberLeaves(String groupId, String userId) {
        Group group = existingGroup(groupId);
        existingMember(group, userId);
        removeMember(group, userId, 0);
    }

    public synchronized void kickMember(String groupId, String userId) {
        Group group = existingGroup(groupId);
        existingMember(group, userId);
        removeMember(group, userId, 1);
    }

    public synchronized void dissolveGroup(String groupId) {
        Group group = existingGroup(groupId);
        group.dissolved = true;
        JSONObject content = new JSONObject();
        content.put("groupId", group.id);
        content.put("opType", 2);
        pushToGroup(group, "group_member_change_notify", content);
    }

    /** Changes the group's name, intro and icon; a null argument keeps the current value. */
    public synchronized void updateGroup(String groupId, String name, String intro, String icon) {
        Group group = existingGroup(groupId);
        group.name = name != null ? name : group.name;
        group.theme = intro != null ? intro : group.theme;
        group.img = icon != null ? icon : group.img;
        // The module takes every field as the new value, so the notice carries all of them.
        JSONObject content = new JSONObject();
        content.put("groupId", group.id);
        content.put("name", group.name);
        content.put("theme", group.theme);
        content.put("headUrl", group.img);
        content.put("discuss", group.discuss);
        content.put("spaceId", group.spaceId);
        pushToGroup(group, "group_change_notify", content);
    }

    /** A user changes his nickname; nobody is told, members see it when they ask for his info. */
    public synchronized void renameUser(String userId, String nickName) {
        users.get(userId).nickName = nickName;
    }

    /** Drops every link session; clients are told (connectClosed) and reconnect on bringLinkBack. */
    public synchronized void takeLinkDown() {
        if (!online) {
            return;
        }
        online = false;
        List<Session> dropped = new ArrayList<>(sessions.values());
        sessions.clear();
        for (Session session : dropped) {
            session.link.closed();
        }
    }

    public synchronized void bringLinkBack() {
        if (online) {
            return;
        }
        online = true;
        for (LinkSession client : new ArrayList<>(clients)) {
            client.reopened();
        }
    }

    public synchronized boolean isLinkUp() {
        return online;
    }

    /** The group's messages, oldest first, in the shape the history API answers. */
    public synchronized JSONArray messages(String groupId) {
        Group group = existingGroup(groupId);
        JSONArray list = new JSONArray();
        for (Msg msg : group.messages) {
            list.add(messageJson(group, msg));
        }
        return JSON.parseArray(list.toJSONString());
    }

    /** A snapshot of a group: its fields, members (role, ban) and how many link sessions follow it. */
    public synchronized JSONObject group(String groupId) {
        Group group = existingGroup(groupId);
        JSONObject json = new JSONObject();
        json.put("groupId", group.id);
        json.put("spaceId", group.spaceId);
        json.put("groupName", group.name);
        json.put("groupImg", group.img);
        json.put("theme", group.theme);
        json.put("forbidden", group.forbidden);
        json.put("dissolved", group.dissolved);
        JSONArray members = new JSONArray();
        for (Member member : group.members.values()) {
            JSONObject memberJson = new JSONObject();
            memberJson.put("userId", member.userId);
            memberJson.put("role", member.role);
            memberJson.put("banned", isBanned(member));
            memberJson.put("top", member.top);
            memberJson.put("readMsgId", member.readMsgId);
            members.add(memberJson);
        }
        json.put("members", members);
        int subscribers = 0;
        for (Session session : sessions.values()) {
            subscribers += session.groups.contains(group.id) ? 1 : 0;
        }
        json.put("subscriberCount", subscribers);
        return json;
    }

    // ---------------------------------------------------------------------------------------
    // Link side, for the link client

    /** Opens a session; false while the link is down (the client is told when it comes back). */
    public synchronized boolean linkConnect(LinkSession link) {
        clients.add(link);
        if (!online) {
            return false;
        }
        sessions.put(link, new Session(link));
        return true;
    }

    /** Binds the session to a user; answers like call(). */
    public synchronized JSONObject linkBind(LinkSession link, String userId) {
        Session session = sessions.get(link);
        if (session == null) {
            return linkAnswer(-1, "not connected");
        }
        if (userId == null || !users.containsKey(userId)) {
            return linkAnswer(4043, "用户不存在");
        }
        session.uid = userId;
        return linkAnswer(0, "success");
    }

    public synchronized JSONObject linkSubscribe(LinkSession link, String groupId) {
        Session session = sessions.get(link);
        if (session == null) {
            return linkAnswer(-1, "not connected");
        }
        if (groupId == null || !groups.containsKey(groupId)) {
            return linkAnswer(4040, "群不存在");
        }
        session.groups.add(groupId);
        return linkAnswer(0, "success");
    }

    public synchronized JSONObject linkUnsubscribe(LinkSession link, String groupId) {
        Session session = sessions.get(link);
        if (session == null) {
            return linkAnswer(-1, "not connected");
        }
        session.groups.remove(groupId);
        return linkAnswer(0, "success");
    }

    /** An upstream frame. Only "msg_send" on channel "space" means something here. */
    public synchronized void linkUpstream(LinkSession link, String channel, byte[] data) {
        Session session = sessions.get(link);
        if (session == null || !"space".equals(channel)) {
            return;
        }
        JSONObject frame;
        JSONObject content;
        try {
            // The module encodes with the platform charset, so it is decoded the same way.
            frame = JSON.parseObject(new String(data));
            Object raw = frame.get("content");
            content = raw instanceof JSONObject ? (JSONObject) raw : raw instanceof String ? JSON.parseObject((String) raw) : null;
        } catch (RuntimeException e) {
            return;
        }
        if (content == null || !"msg_send".equals(frame.getString("type"))) {
            return;
        }
        receive(session, session.uid != null ? session.uid : frame.getString("userId"), content);
    }

    private void receive(Session session, String userId, JSONObject content) {
        Group group = groups.get(content.getString("groupId"));
        Member member = group != null && userId != null ? group.members.get(userId) : null;
        int code = ACK_OK;
        String detail = "success";
        if (group == null || group.dissolved) {
            code = ACK_DISSOLVED;
            detail = "群已被解散";
        } else if (member == null) {
            code = ACK_NOT_MEMBER;
            detail = group.formerMembers.contains(userId) ? "你已被踢出该群,无权发送消息" : "你还不是群成员，无法发送消息";
        } else if (group.forbidden && member.role == ROLE_NORMAL) {
            code = ACK_GROUP_BANNED;
            detail = "群已被禁言";
        } else if (isBanned(member) && member.role != ROLE_OWNER) {
            code = ACK_USER_BANNED;
            detail = "你已被禁言";
        }
        JSONObject ack = new JSONObject();
        ack.put("groupId", content.getString("groupId"));
        ack.put("senderId", userId);
        ack.put("respCode", code);
        ack.put("respDetail", detail);
        ack.put("clientMsgId", content.getLongValue("clientMsgId"));
        Msg msg = null;
        if (code == ACK_OK) {
            msg = store(group, userId, content.getIntValue("msgType"), content.getString("msgBody"),
                    parseObject(content.getString("msgDetail")), parseObject(content.getString("msgExtra")),
                    content.getLongValue("clientMsgId"));
            ack.put("serverMsgId", msg.id);
            ack.put("msgTime", msg.time);
        }
        push(session, "msg_send_ack", ack);
        if (msg != null) {
            deliver(group, msg, session);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Shared by the API and the operations

    Msg store(Group group, String senderId, int type, String body, JSONObject detail, JSONObject extra, long clientMsgId) {
        Msg msg = new Msg();
        msg.id = nextMsgId++;
        msg.clientMsgId = clientMsgId != 0 ? clientMsgId : msg.id;
        msg.groupId = group.id;
        msg.senderId = senderId;
        msg.type = type;
        msg.body = body != null ? body : "";
        msg.detail = detail;
        msg.extra = extra;
        msg.time = System.currentTimeMillis();
        group.messages.add(msg);
        Member sender = group.members.get(senderId);
        if (sender != null) {
            sender.readMsgId = msg.id;
        }
        return msg;
    }

    /** msg_notify to the group's subscribers, message_remind_notify to bound members elsewhere. */
    private void deliver(Group group, Msg msg, Session origin) {
        JSONObject notify = messageJson(group, msg);
        notify.put("groupId", group.id);
        for (Session session : sessions.values()) {
            if (session == origin) {
                continue;
            }
            if (session.groups.contains(group.id)) {
                push(session, "msg_notify", notify);
            } else if (session.uid != null && !session.uid.equals(msg.senderId) && group.members.containsKey(session.uid)) {
                push(session, "message_remind_notify", remind(group, msg, group.members.get(session.uid)));
            }
        }
    }

    private JSONObject remind(Group group, Msg msg, Member member) {
        JSONObject json = new JSONObject();
        json.put("groupId", group.id);
        json.put("serverMsgId", msg.id);
        json.put("msgBody", summary(msg));
        json.put("sendUserId", msg.senderId);
        json.put("sendUserName", nameOf(msg.senderId));
        json.put("groupName", group.name);
        json.put("groupHeadImg", group.img);
        json.put("mergeCount", Math.max(1, unread(group, member)));
        json.put("imTopGroup", member.top ? 1 : 0);
        boolean mentioned = !mentions(group, member).isEmpty();
        json.put("labelText", mentioned ? "[有人@我]" : null);
        json.put("labelLevel", mentioned ? 4 : 0);
        json.put("labelColor", mentioned ? "FF1F50" : null);
        json.put("remindFlag", member.noDisturb ? 1 : 0);
        return json;
    }

    void join(Group group, String userId) {
        if (group.members.containsKey(userId)) {
            return;
        }
        Member member = new Member();
        member.userId = userId;
        member.role = ROLE_NORMAL;
        member.readMsgId = group.lastMsgId();
        group.members.put(userId, member);
        group.formerMembers.remove(userId);
        memberChanged(group, userId, ROLE_NORMAL, 3);
    }

    /** opType 0: left, 1: kicked. */
    void removeMember(Group group, String userId, int opType) {
        Member member = group.members.remove(userId);
        group.formerMembers.add(userId);
        memberChanged(group, userId, member.role, opType);
    }

    private void memberChanged(Group group, String userId, int role, int opType) {
        JSONObject content = new JSONObject();
        content.put("groupId", group.id);
        content.put("targetUserId", userId);
        content.put("targetUserInfo", senderInfo(userId, role));
        content.put("opType", opType);
        pushToGroup(group, "group_member_change_notify", content);
    }

    /** bannedType is a bit: 1 the whole group, 2 one member; opType 1 bans, 0 lifts. */
    JSONObject banned(Group group, int bannedType, int opType, int unBannedTime) {
        JSONObject json = new JSONObject();
        json.put("groupId", group.id);
        json.put("bannedType", bannedType);
        json.put("opType", opType);
        json.put("unBannedTime", unBannedTime);
        return json;
    }

    void markRecalled(Msg msg, String recallerId) {
        JSONObject recall = new JSONObject();
        recall.put("hasRecall", 1);
        // Only the sender may take back a recalled text to edit it again.
        recall.put("canReedit", recallerId.equals(msg.senderId) && msg.type == TYPE_TEXT ? 1 : 0);
        recall.put("recallerId", recallerId);
        recall.put("recallerName", nameOf(recallerId));
        if (msg.extra == null) {
            msg.extra = new JSONObject();
        }
        msg.extra.put("recall", recall);
    }

    void pushToGroup(Group group, String type, JSONObject content) {
        for (Session session : sessions.values()) {
            if (session.groups.contains(group.id)) {
                push(session, type, content);
            }
        }
    }

    void pushToMember(Group group, String userId, String type, JSONObject content) {
        for (Session session : sessions.values()) {
            if (userId.equals(session.uid) && session.groups.contains(group.id)) {
                push(session, type, content);
            }
        }
    }

    /** A DownStreamProtocol frame: the content object travels as a JSON string. */
    private void push(Session session, String type, JSONObject content) {
        JSONObject frame = new JSONObject();
        frame.put("type", type);
        frame.put("content", content.toJSONString());
        frame.put("timeStamp", System.currentTimeMillis());
        // Encoded with the platform charset, which the module decodes with.
        session.link.push("space", frame.toJSONString().getBytes());
    }

    /** A message in the shape of the module's TalkMessageInfo (detail and extra as JSON strings). */
    JSONObject messageJson(Group group, Msg msg) {
        return messageJson(group, msg, null);
    }

    /** The same as the viewer gets it: a recalled text is his to re-edit only if he recalled it. */
    JSONObject messageJson(Group group, Msg msg, String viewerId) {
        JSONObject extra = msg.extra;
        if (viewerId != null && msg.recall() != null && !viewerId.equals(msg.recall().getString("recallerId"))) {
            extra = copy(msg.extra);
            extra.getJSONObject("recall").put("canReedit", 0);
        }
        JSONObject json = new JSONObject();
        json.put("msgType", msg.type);
        json.put("serverMsgId", msg.id);
        json.put("clientMsgId", msg.clientMsgId);
        json.put("msgTime", msg.time);
        json.put("msgBody", msg.body);
        json.put("msgDetail", msg.detail != null ? msg.detail.toJSONString() : null);
        json.put("msgExtra", extra != null ? extra.toJSONString() : null);
        Member sender = group.members.get(msg.senderId);
        json.put("senderInfo", senderInfo(msg.senderId, sender != null ? sender.role : ROLE_NORMAL));
        return json;
    }

    JSONObject senderInfo(String userId, int role) {
        User user = users.get(userId);
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        json.put("userName", user != null ? user.nickName : userId);
        json.put("userHeadUrl", user != null ? user.headImgUrl : null);
        json.put("identify", role);
        return json;
    }

    /** The one-line preview of a message, as lists and reminders show it. */
    String summary(Msg msg) {
        if (msg.recall() != null) {
            return msg.recall().getString("recallerName") + "撤回了一条消息";
        }
        switch (msg.type) {
            case TYPE_IMAGE:
                return "[图片]";
            case TYPE_BIG_EMOJI:
                return "[表情]";
            default:
                return msg.body;
        }
    }

    String nameOf(String userId) {
        User user = users.get(userId);
        return user != null ? user.nickName : userId;
    }

    boolean isBanned(Member member) {
        return member.bannedUntil > System.currentTimeMillis();
    }

    /** Hours of ban left, rounded up; 0 when not banned or banned with no end. */
    int banHoursLeft(Member member) {
        if (!isBanned(member) || member.bannedUntil == Long.MAX_VALUE) {
            return 0;
        }
        return (int) ((member.bannedUntil - System.currentTimeMillis() + 3600_000L - 1) / 3600_000L);
    }

    int unread(Group group, Member member) {
        int count = 0;
        for (Msg msg : group.messages) {
            count += msg.id > member.readMsgId && !msg.senderId.equals(member.userId) ? 1 : 0;
        }
        return count;
    }

    /** Unread messages that @-mention the member. */
    List<Msg> mentions(Group group, Member member) {
        List<Msg> list = new ArrayList<>();
        for (Msg msg : group.messages) {
            JSONObject at = msg.extra != null ? msg.extra.getJSONObject("groupAt") : null;
            JSONArray ids = at != null ? at.getJSONArray("idList") : null;
            if (msg.id > member.readMsgId && msg.recall() == null && ids != null && ids.contains(member.userId)) {
                list.add(msg);
            }
        }
        return list;
    }

    void markRead(Group group, String userId, long msgId) {
        Member member = group != null ? group.members.get(userId) : null;
        if (member != null) {
            member.readMsgId = Math.max(member.readMsgId, Math.min(msgId, group.lastMsgId()));
        }
    }

    private Group existingGroup(String groupId) {
        Group group = groups.get(groupId);
        if (group == null) {
            throw new IllegalArgumentException("no group " + groupId);
        }
        return group;
    }

    private Member existingMember(Group group, String userId) {
        Member member = group.members.get(userId);
        if (member == null) {
            throw new IllegalArgumentException(userId + " is not a member of " + group.id);
        }
        return member;
    }

    private static JSONObject linkAnswer(int code, String message) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        return json;
    }

    private static JSONObject parseObject(String text) {
        try {
            return text == null || text.isEmpty() ? null : JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject copy(JSONObject json) {
        return json != null ? JSON.parseObject(json.toJSONString()) : null;
    }

    private static JSONArray copy(JSONArray json) {
        return JSON.parseArray(json.toJSONString());
    }

    private static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // State

    static final class User {
        String id;
        String nickName;
        String headImgUrl;
        boolean realAuth;
    }

    static final class Space {
        String id;
        String name;
        String img;
        int source;
        String ownerId;
        String masterGroupId;
        JSONArray extendList;
    }

    static final class Group {
        String id;
        String spaceId;
        String name;
        String img;
        String theme;
        String noticeUrl;
        int discuss;
        int official;
        boolean forbidden;
        boolean forbiddenJoin;
        boolean dissolved;
        JSONObject extendInfo;
        final Map<String, Member> members = new LinkedHashMap<>();
        /** Users who left or were kicked, so their lists drop the group. */
        final Set<String> formerMembers = new HashSet<>();
        final List<Msg> messages = new ArrayList<>();

        long lastMsgId() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).id;
        }

        Msg message(long id) {
            for (Msg msg : messages) {
                if (msg.id == id) {
                    return msg;
                }
            }
            return null;
        }
    }

    static final class Member {
        String userId;
        int role;
        long bannedUntil;
        boolean top;
        boolean noDisturb;
        long readMsgId;
    }

    static final class Msg {
        long id;
        long clientMsgId;
        long time;
        String groupId;
        String senderId;
        int type;
        String body;
        JSONObject detail;
        JSONObject extra;

        JSONObject recall() {
            return extra != null ? extra.getJSONObject("recall") : null;
        }
    }

    private static final class Session {
        final LinkSession link;
        String uid;
        final Set<String> groups = new HashSet<>();

        Session(LinkSession link) {
            this.link = link;
        }
    }

    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
