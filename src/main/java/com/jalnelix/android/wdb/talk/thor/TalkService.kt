/*
 * Declares the remote calls the talk feature makes, one method per endpoint, each tagged with a
 * ThorApi annotation that gives the endpoint name, a scope and a version. Callers get an
 * implementation from ThorManager.getService and pass in a request plus a ThorCallback typed with
 * the expected response bean. Results come back through that callback: onSuccess receives a
 * ThorStatus and a nullable body, and onFailure receives a ThorException. Most requests are plain
 * parameter maps, while feedTop takes a TalkGroupReq object and targets the feedserver scope
 * instead of space.
 */
package com.jalnelix.android.wdb.talk.thor

import com.jalnelix.android.lib.protocol.thor.ThorApi
import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.wdb.talk.model.PanelConfigBean
import com.jalnelix.android.wdb.talk.thor.bean.BaseStatusRes
import com.jalnelix.android.wdb.talk.thor.bean.CreateGroupRes
import com.jalnelix.android.wdb.talk.thor.bean.GetUserInfoBean
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean
import com.jalnelix.android.wdb.talk.thor.bean.MessageDetailBean
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation
import com.jalnelix.android.wdb.talk.thor.bean.RecallMessageRes
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupRes
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupReq
import com.jalnelix.android.wdb.talk.thor.bean.TalkGroupRes
import com.jalnelix.android.wdb.talk.thor.bean.TalkMessageRes

/**
 * Every method returns Unit, so all outcomes, including empty bodies, must be handled inside the
 * supplied callback. Some methods take Map<String, Any>, which forbids null values, and others
 * take Map<String, Any?>, which accepts them. joinGroup is the only endpoint annotated with
 * version 2.0.
 */
interface TalkService {


    /**
     * 获取参与的群聊列表
     */
    @ThorApi(name = "group.getUserGroupList", scope = "space", version = "1.0")
    fun getUserGroupList(request: Map<String, Any>, thorCallback: ThorCallback<TalkGroupRes>)

    /**
     * 获取群聊配置
     */
    @ThorApi(name = "group.config", scope = "space", version = "1.0")
    fun getConfig(request: Map<String, Any>, thorCallback: ThorCallback<PanelConfigBean>)
    /**
     * 获取历史消息
     */
    @ThorApi(name = "spacemessage.historyMessage", scope = "space", version = "1.0")
    fun loadHistoryMessage(request: Map<String, Any>, thorCallback: ThorCallback<TalkMessageRes>)
    /**
     * 撤回消息
     */
    @ThorApi(name = "spacemessage.messageRecall", scope = "space", version = "1.0")
    fun messageRecall(request: Map<String, Any>, thorCallback: ThorCallback<RecallMessageRes>)
    /**
     * 消息详情
     */
    @ThorApi(name = "spacemessage.msgDetail", scope = "space", version = "1.0")
    fun msgDetail(request: Map<String, Any>, thorCallback: ThorCallback<MessageDetailBean>)
    /**
     * 获取群聊扩展信息
     */
    @ThorApi(name = "group.extendInfo", scope = "space", version = "1.0")
    fun getGroupExtendInfo(request: Map<String,Any?>, thorCallback: ThorCallback<GroupExtraInfoBean>)
    /**
     *  获取关系信息
     */
    @ThorApi(name = "info.getRelationInfo", scope = "space", version = "1.0")
    fun getRelationInfo(request: Map<String,Any?>, thorCallback: ThorCallback<RelationInfoRes>)
    /**
     * 加群
     */
    @ThorApi(name = "group.joinGroup", scope = "space", version = "2.0")
    fun joinGroup(request: Map<String,Any?>, thorCallback: ThorCallback<BaseStatusRes>)
    /**
     * 退群
     */
    @ThorApi(name = "group.leaveGroup", scope = "space", version = "1.0")
    fun leaveGroup(request: Map<String, Any>, thorCallback: ThorCallback<BaseStatusRes>)
    /**
     * 群置顶
     */
    @ThorApi(name = "group.setGroupTop", scope = "space", version = "1.0")
    fun setGroupTop(request: Map<String,Any?>, thorCallback: ThorCallback<String>)
    /**
     * 清理未读消息
     */
    @ThorApi(name = "message.cleanUnreadCnt", scope = "space", version = "1.0")
    fun clearUnread(request: Map<String,Any?>, thorCallback: ThorCallback<Any>)
    /**
     * 群聊置顶
     */
    @ThorApi(name = "feed.top", scope = "feedserver", version = "1.0")
    fun feedTop(request: TalkGroupReq, callback: ThorCallback<TalkGroupRes>)

    /**
     * 打开单聊
     */
    @ThorApi(name = "group.openConversation", scope = "space", version = "1.0")
    fun openConversation(request: Map<String,Any?>, thorCallback: ThorCallback<OpenConversation>)


    /**
     * 退出单聊
     */
    @ThorApi(name = "group.leaveConversation", scope = "space", version = "1.0")
    fun leaveConversation(request: Map<String,Any?>, thorCallback: ThorCallback<BaseStatusRes>)

    /**
     * Bound to group.getUserInfo in the space scope, with a GetUserInfoBean delivered on success;
     * its request map may carry null values.
     */
    @ThorApi(name = "group.getUserInfo", scope = "space", version = "1.0")
    fun getUserInfo(request: Map<String,Any?>, thorCallback: ThorCallback<GetUserInfoBean>)

    /**
     * The Kotlin name differs from the bound endpoint, group.realSceneAuth. As with setGroupTop,
     * the body arrives as a raw String, so any parsing is left to the caller.
     */
    @ThorApi(name = "group.realSceneAuth", scope = "space", version = "1.0")
    fun checkRealCertify(request: Map<String,Any?>, thorCallback: ThorCallback<String>)

    /**
     * Delivers a SpaceGroupRes rather than the TalkGroupRes that getUserGroupList returns, so the
     * two cannot share a callback type.
     */
    @ThorApi(name = "group.getSpaceGroupList", scope = "space", version = "1.0")
    fun getSpaceGroupList(request: Map<String,Any?>, thorCallback: ThorCallback<SpaceGroupRes>)

    /**
     * On success the callback receives a CreateGroupRes; as with every method here, nothing is
     * returned directly.
     */
    @ThorApi(name = "group.createGroup", scope = "space", version = "1.0")
    fun createGroup(request: Map<String,Any?>, thorCallback: ThorCallback<CreateGroupRes>)


}
