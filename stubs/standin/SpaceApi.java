package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.SpaceServer.ApiError;
import standin.SpaceServer.Group;
import standin.SpaceServer.Member;
import standin.SpaceServer.Msg;
import standin.SpaceServer.Space;
import standin.SpaceServer.User;

/**
 * Stand-in support, not part of the module: the API side of the "space" server stand-in. Each
 * method answers one API of the module's TalkService from SpaceServer's state, as JSON in the
 * shape of the module's reply beans, or throws ApiError with a code and a message the user may
 * read. Called with the server's lock held.
 */
final class SpaceApi {
    private static final long RECALL_WINDOW_MILLIS = 3 * 60 * 1000L;
    private static final int RECALL_BAN_HOURS = 7 * 24;

    private final SpaceServer server;

    SpaceApi(SpaceServer server) {
        this.server = server;
    }

    Object answer(String me, String api, JSONObject req) {
        if (me == null || !server.users.containsKey(me)) {
            throw new ApiError(401, "请先登录");
        }
        switch (api) {
            case "group.openConversation":
                return openConversation(me, req);
            case "spacemessage.historyMessage":
                return historyMessage(me, req);
            case "spacemessage.messageRecall":
                return messageRecall(me, req);
            case "spacemessage.msgDetail":
                return msgDetail(req);
            case "group.config":
                return panelConfig();
            case "group.extendInfo":
                return extendInfo(req);
            case "info.getRelationInfo":
                return relationInfo(me, req);
            case "group.joinGroup":
                return joinGroup(me, req);
            case "group.leaveGroup":
                return leaveGroup(me, req);
            case "group.setGroupTop":
                return setGroupTop(me, req);
            case "message.cleanUnreadCnt":
                return cleanUnread(me, req);
            case "feed.top":
                return topGroups(me);
            case "group.leaveConversation":
                return leaveConversation(me, req);
            case "group.getUserInfo":
                return userInfo(req);
            case "group.realSceneAuth":
                return realSceneAuth(me);
            case "group.getSpaceGroupList":
                return spaceGroupList(me, req);
            case "group.getUserGroupList":
                return userGroupList(me, req);
            case "group.createGroup":
                return createGroup(me, req);
            default:
                throw new ApiError(404, "接口不存在：" + api);
        }
    }

    /** Everything the chat page needs: me in the group, the space, the group, its neighbours. */
    private JSONObject openConversation(String me, JSONObject req) {
        Group group = group(req);
        Space space = server.spaces.get(group.spaceId);
        Member member = group.members.get(me);
        User user = server.users.get(me);

        JSONObject userInfo = new JSONObject();
        userInfo.put("userId", me);
        userInfo.put("nickName", user.nickName);
        userInfo.put("userName", user.nickName);
        userInfo.put("userImg", user.headImgUrl);
        userInfo.put("forbidden", member != null && server.isBanned(member) ? 1 : 0);
        userInfo.put("forbiddenTime", member != null ? server.banHoursLeft(member) : 0);
        userInfo.put("userRole", member != null ? member.role : SpaceServer.ROLE_NORMAL);
        Group master = server.groups.get(space.masterGroupId);
        userInfo.put("inMasterGroup", master != null && master.members.containsKey(me) ? 1 : 0);
        userInfo.put("riskPunish", 0);

        JSONObject local = new JSONObject();
        local.put("groupId", group.id);
        local.put("groupName", group.name);
        local.put("groupImg", group.img);
        local.put("groupNotice", group.theme);
        local.put("noticeUrl", group.noticeUrl);
        local.put("discuss", group.discuss);
        local.put("dispersed", group.dissolved ? 1 : 0);
        local.put("forbidden", group.forbidden ? 1 : 0);
        local.put("forbiddenJoin", group.forbiddenJoin ? 1 : 0);
        local.put("inGroup", member != null ? 1 : 0);
        local.put("memberCount", group.members.size());
        local.put("official", group.official);
        local.put("riskPunish", 0);
        local.put("topNotice", false);

        // For the notice bar: the group's notice, then the @-mentions of me that I have not read yet.
        JSONArray configs = new JSONArray();
        Msg firstUnread = null;
        if (member != null) {
            // The notice opens its page (type 2: no message behind it).
            if (group.noticeUrl != null) {
                JSONObject notice = new JSONObject();
                notice.put("referenceId", "0");
                notice.put("title", "群公告");
                notice.put("icon", group.img);
                notice.put("type", 2);
                notice.put("content", group.theme);
                notice.put("referenceUrl", group.noticeUrl);
                configs.add(notice);
            }
            for (Msg msg : server.mentions(group, member)) {
                JSONObject config = new JSONObject();
                config.put("referenceId", String.valueOf(msg.id));
                config.put("title", server.nameOf(msg.senderId) + "@了你");
                config.put("icon", server.users.containsKey(msg.senderId) ? server.users.get(msg.senderId).headImgUrl : null);
                config.put("type", 1);
                config.put("content", server.summary(msg));
                configs.add(config);
            }
            for (Msg msg : group.messages) {
                if (firstUnread == null && msg.id > member.readMsgId && !msg.senderId.equals(me)) {
                    firstUnread = msg;
                }
            }
        }
        JSONObject msgInfo = new JSONObject();
        msgInfo.put("lastUnReadMsgId", firstUnread != null ? String.valueOf(firstUnread.id) : null);

        JSONObject json = new JSONObject();
        json.put("userInfoVo", userInfo);
        json.put("spaceInfoVo", spaceInfo(space));
        json.put("localGroupInfoVo", local);
        json.put("groupInfoVo", spaceGroups(space, me, 1, positive(req, "pageSize", 20)));
        json.put("spaceExtendVo", space.extendList);
        json.put("configList", configs);
        json.put("msgInfoVo", msgInfo);
        return json;
    }

    /** One page going back from msgId (the newest page without it), oldest first. */
    private JSONObject historyMessage(String me, JSONObject req) {
        Group group = liveGroup(req);
        long before = req.containsKey("msgId") ? req.getLongValue("msgId") : Long.MAX_VALUE;
        List<Msg> older = new ArrayList<>();
        for (Msg msg : group.messages) {
            if (msg.id < before) {
                older.add(msg);
            }
        }
        JSONArray page = new JSONArray();
        for (Msg msg : older.subList(Math.max(0, older.size() - positive(req, "pageSize", 20)), older.size())) {
            page.add(server.messageJson(group, msg, me));
        }
        JSONObject json = new JSONObject();
        json.put("spaceMessages", page);
        return json;
    }

    /**
     * The owner recalls anything; an admin his own messages within 3 minutes and those of plain
     * members; a member his own within 3 minutes. banUser 2 also bans the sender for 7 days.
     */
    private JSONObject messageRecall(String me, JSONObject req) {
        Group group = liveGroup(req);
        Member member = member(group, me);
        JSONObject msgInfo = req.getJSONObject("msgInfo");
        long msgId = msgInfo != null ? msgInfo.getLongValue("serverMsgId") : req.getLongValue("msgId");
        Msg msg = group.message(msgId);
        if (msg == null) {
            throw new ApiError(4041, "消息不存在");
        }
        if (msg.recall() != null) {
            throw new ApiError(4100, "该消息已被撤回");
        }
        boolean own = msg.senderId.equals(me);
        boolean recent = System.currentTimeMillis() - msg.time <= RECALL_WINDOW_MILLIS;
        Member sender = group.members.get(msg.senderId);
        int senderRole = sender != null ? sender.role : SpaceServer.ROLE_NORMAL;
        boolean allowed = member.role == SpaceServer.ROLE_OWNER
                || (member.role == SpaceServer.ROLE_ADMIN && (own ? recent : senderRole == SpaceServer.ROLE_NORMAL))
                || (own && recent);
        if (!allowed) {
            throw new ApiError(4100, own ? "消息发送超过3分钟，无法撤回" : "你没有权限撤回这条消息");
        }
        server.markRecalled(msg, me);

        JSONObject notice = new JSONObject();
        notice.put("groupId", group.id);
        notice.put("serverMsgId", msg.id);
        notice.put("recallerId", me);
        notice.put("recallerName", msg.recall().getString("recallerName"));
        notice.put("canReedit", msg.recall().getIntValue("canReedit"));
        server.pushToGroup(group, "msg_recall_notify", notice);

        if (req.getIntValue("banUser") == 2 && !own && sender != null && member.role != SpaceServer.ROLE_NORMAL) {
            sender.bannedUntil = System.currentTimeMillis() + RECALL_BAN_HOURS * 3600_000L;
            server.pushToMember(group, sender.userId, "group_banned_notify", server.banned(group, 2, 1, RECALL_BAN_HOURS));
        }
        JSONObject json = new JSONObject();
        json.put("recallInfo", msg.recall());
        return json;
    }

    private JSONObject msgDetail(JSONObject req) {
        Group group = group(req);
        Msg msg = group.message(req.getLongValue("msgId"));
        if (msg == null) {
            throw new ApiError(4041, "消息不存在");
        }
        JSONObject json = server.messageJson(group, msg);
        json.put("groupId", group.id);
        json.put("userId", msg.senderId);
        json.put("msgScope", 0);
        return json;
    }

    private JSONObject panelConfig() {
        JSONObject json = new JSONObject();
        json.put("panelConfig", server.panelConfig);
        return json;
    }

    /** The group's activity; its detail part only when asked for (needDetail). */
    private JSONObject extendInfo(JSONObject req) {
        Group group = group(req);
        JSONObject json = new JSONObject();
        if (group.extendInfo != null) {
            json.putAll(group.extendInfo);
            if (!req.getBooleanValue("needDetail")) {
                json.remove("activityDetailInfo");
            }
        }
        return json;
    }

    private JSONObject relationInfo(String me, JSONObject req) {
        Space space = space(req.getString("spaceId"));
        JSONObject json = new JSONObject();
        json.put("groupCount", liveGroups(space).size());
        json.put("isShow", me.equals(space.ownerId));
        json.put("spaceId", space.id);
        json.put("spaceName", space.name);
        json.put("spaceExtendVo", space.extendList);
        return json;
    }

    /** Joins the group; joinMaster "1" also joins the space's master group. */
    private JSONObject joinGroup(String me, JSONObject req) {
        Group group = liveGroup(req);
        if (!group.members.containsKey(me) && group.forbiddenJoin) {
            throw new ApiError(4101, "本群暂时不允许新成员加入聊天");
        }
        server.join(group, me);
        Group master = server.groups.get(server.spaces.get(group.spaceId).masterGroupId);
        if ("1".equals(req.getString("joinMaster")) && master != null && !master.dissolved) {
            server.join(master, me);
        }
        return status();
    }

    private JSONObject leaveGroup(String me, JSONObject req) {
        Group group = liveGroup(req);
        if (member(group, me).role == SpaceServer.ROLE_OWNER) {
            throw new ApiError(4103, "群主不能退出群聊");
        }
        server.removeMember(group, me, 0);
        return status();
    }

    private String setGroupTop(String me, JSONObject req) {
        Group group = liveGroup(req);
        member(group, me).top = req.getIntValue("topGroup") == 1;
        return "success";
    }

    /** Marks the group read up to its last message; without groupId, every group of mine. */
    private JSONObject cleanUnread(String me, JSONObject req) {
        if (req.containsKey("groupId")) {
            Group group = group(req);
            member(group, me);
            server.markRead(group, me, group.lastMsgId());
        } else {
            for (Group group : server.groups.values()) {
                server.markRead(group, me, group.lastMsgId());
            }
        }
        return status();
    }

    /** My pinned groups. */
    private JSONObject topGroups(String me) {
        List<Group> pinned = new ArrayList<>();
        for (Group group : server.groups.values()) {
            Member member = group.members.get(me);
            if (!group.dissolved && member != null && member.top) {
                pinned.add(group);
            }
        }
        pinned.sort((a, b) -> Long.compare(b.lastMsgId(), a.lastMsgId()));
        JSONArray infos = new JSONArray();
        for (Group group : pinned) {
            infos.add(talkGroup(group, me));
        }
        JSONObject json = new JSONObject();
        json.put("groupInfos", infos);
        json.put("invalidGroups", new JSONArray());
        return json;
    }

    /** Leaving the chat page: what I have read so far. */
    private JSONObject leaveConversation(String me, JSONObject req) {
        Group group = server.groups.get(req.getString("groupId"));
        if (req.containsKey("readMsgId")) {
            server.markRead(group, me, req.getLongValue("readMsgId"));
        }
        return status();
    }

    private JSONObject userInfo(JSONObject req) {
        Group group = group(req);
        User user = server.users.get(req.getString("targetUserId"));
        if (user == null) {
            throw new ApiError(4043, "用户不存在");
        }
        JSONObject json = new JSONObject();
        json.put("groupId", group.id);
        json.put("userId", user.id);
        json.put("userName", user.nickName);
        json.put("userImg", user.headImgUrl);
        return json;
    }

    private JSONObject realSceneAuth(String me) {
        JSONObject json = new JSONObject();
        json.put("userId", me);
        json.put("realAuth", server.users.get(me).realAuth);
        return json;
    }

    private JSONObject spaceGroupList(String me, JSONObject req) {
        Space space = space(req.getString("spaceId"));
        JSONObject json = new JSONObject();
        json.put("groupList", spaceGroups(space, me, positive(req, "pageNo", 1), positive(req, "pageSize", 20)));
        return json;
    }

    /**
     * My groups, newest message first. type 1: those whose last message is older than msgId;
     * type 0: newer ones. With newWay (the folded list) my pinned groups are left out. Groups I
     * left, was removed from or that were dissolved come back in invalidGroups. readGroupId and
     * readMsgId mark a group read first.
     */
    private JSONObject userGroupList(String me, JSONObject req) {
        if (req.containsKey("readGroupId")) {
            server.markRead(server.groups.get(req.getString("readGroupId")), me, req.getLongValue("readMsgId"));
        }
        boolean folded = req.getBooleanValue("newWay");
        boolean newer = req.getIntValue("type") == 0;
        long cursor = req.containsKey("msgId") ? req.getLongValue("msgId") : Long.MAX_VALUE;
        int pageSize = positive(req, "pageSize", 20);

        List<Group> mine = new ArrayList<>();
        JSONArray invalid = new JSONArray();
        for (Group group : server.groups.values()) {
            Member member = group.members.get(me);
            if ((group.dissolved && member != null) || group.formerMembers.contains(me)) {
                invalid.add(group.id);
            } else if (member != null && !(folded && member.top)) {
                long last = group.lastMsgId();
                if (newer ? last > cursor : last < cursor) {
                    mine.add(group);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.lastMsgId(), a.lastMsgId()));
        // Newer pages take the groups nearest the cursor, older pages the ones just below it.
        List<Group> page = newer ? mine.subList(Math.max(0, mine.size() - pageSize), mine.size())
                : mine.subList(0, Math.min(pageSize, mine.size()));
        JSONArray infos = new JSONArray();
        for (Group group : page) {
            infos.add(talkGroup(group, me));
        }
        JSONObject json = new JSONObject();
        json.put("groupInfos", infos);
        json.put("invalidGroups", invalid);
        return json;
    }

    /** A new group in the space, with me as its owner. */
    private JSONObject createGroup(String me, JSONObject req) {
        Space space = space(req.getString("spaceId"));
        String name = req.getString("groupName") != null ? req.getString("groupName").trim() : "";
        String theme = req.getString("groupTheme") != null ? req.getString("groupTheme").trim() : "";
        if (name.isEmpty()) {
            throw new ApiError(4102, "请填写群名称");
        }
        if (name.length() > 10) {
            throw new ApiError(4102, "群名称不能超过10个字");
        }
        if (theme.length() > 20) {
            throw new ApiError(4102, "群简介不能超过20个字");
        }
        Group group = new Group();
        int number = 101;
        while (server.groups.containsKey("g" + number)) {
            number++;
        }
        group.id = "g" + number;
        group.spaceId = space.id;
        group.name = name;
        group.theme = theme;
        group.img = space.img;
        group.discuss = req.getIntValue("discuss");
        // 0 marks the shop's official groups; a member's new group is not one
        group.official = 1;
        Member owner = new Member();
        owner.userId = me;
        owner.role = SpaceServer.ROLE_OWNER;
        group.members.put(me, owner);
        server.groups.put(group.id, group);
        server.store(group, me, SpaceServer.TYPE_SYSTEM, server.nameOf(me) + " 创建了群聊", null, null, 0);
        JSONObject json = new JSONObject();
        json.put("groupBaseInfoDTO", spaceGroup(group, me));
        return json;
    }

    // ---------------------------------------------------------------------------------------

    private JSONObject spaceInfo(Space space) {
        JSONObject json = new JSONObject();
        json.put("spaceId", space.id);
        json.put("spaceName", space.name);
        json.put("spaceImg", space.img);
        json.put("spaceSource", space.source);
        json.put("groupCount", liveGroups(space).size());
        json.put("userId", space.ownerId);
        return json;
    }

    private JSONArray spaceGroups(Space space, String me, int pageNo, int pageSize) {
        List<Group> all = liveGroups(space);
        JSONArray page = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
            page.add(spaceGroup(all.get(i), me));
        }
        return page;
    }

    private JSONObject spaceGroup(Group group, String me) {
        Member member = group.members.get(me);
        JSONObject json = new JSONObject();
        json.put("groupId", group.id);
        json.put("groupName", group.name);
        json.put("groupImg", group.img);
        json.put("discuss", group.discuss);
        json.put("inGroup", member != null ? 1 : 0);
        json.put("userRole", member != null ? member.role : SpaceServer.ROLE_NORMAL);
        json.put("memberCount", group.members.size());
        json.put("official", group.official);
        return json;
    }

    /** A row of my group list (TalkGroupBean). */
    private JSONObject talkGroup(Group group, String me) {
        Member member = group.members.get(me);
        Msg last = group.messages.isEmpty() ? null : group.messages.get(group.messages.size() - 1);
        JSONObject json = new JSONObject();
        json.put("spaceId", group.spaceId);
        json.put("groupId", group.id);
        json.put("groupName", group.name);
        json.put("groupImg", group.img);
        json.put("discuss", group.discuss);
        json.put("official", group.official);
        json.put("noDisturb", member.noDisturb ? 1 : 0);
        json.put("unReadCount", server.unread(group, member));
        json.put("lastMsgId", last != null ? last.id : 0);
        json.put("lastMsgTime", last != null ? last.time : 0);
        String summary = last != null ? server.summary(last) : "";
        boolean named = last != null && last.type != SpaceServer.TYPE_SYSTEM && last.recall() == null;
        json.put("lastMsg", named ? server.nameOf(last.senderId) + "：" + summary : summary);
        JSONArray labels = new JSONArray();
        if (!server.mentions(group, member).isEmpty()) {
            JSONObject label = new JSONObject();
            label.put("labelLevel", 2);
            label.put("text", "[有人@我]");
            label.put("color", "#FF1F50");
            labels.add(label);
        }
        json.put("specialInfoList", labels);
        return json;
    }

    private List<Group> liveGroups(Space space) {
        List<Group> list = new ArrayList<>();
        for (Group group : server.groups.values()) {
            if (group.spaceId.equals(space.id) && !group.dissolved) {
                list.add(group);
            }
        }
        return list;
    }

    private Group group(JSONObject req) {
        Group group = server.groups.get(req.getString("groupId"));
        if (group == null) {
            throw new ApiError(4040, "群不存在");
        }
        return group;
    }

    private Group liveGroup(JSONObject req) {
        Group group = group(req);
        if (group.dissolved) {
            throw new ApiError(4000, "群已解散");
        }
        return group;
    }

    private Member member(Group group, String me) {
        Member member = group.members.get(me);
        if (member == null) {
            throw new ApiError(4001, "你不是该群成员");
        }
        return member;
    }

    private Space space(String spaceId) {
        Space space = spaceId != null ? server.spaces.get(spaceId) : null;
        if (space == null) {
            throw new ApiError(4042, "空间不存在");
        }
        return space;
    }

    private static JSONObject status() {
        JSONObject json = new JSONObject();
        json.put("status", true);
        return json;
    }

    private static int positive(JSONObject req, String key, int fallback) {
        int value = req.getIntValue(key);
        return value > 0 ? value : fallback;
    }
}
