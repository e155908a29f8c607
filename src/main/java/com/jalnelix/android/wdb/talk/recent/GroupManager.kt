/*
 * Sends join and leave requests for a group through TalkService, which is fetched from ThorManager
 * on each call. Both methods are fire-and-forget: each builds a parameter map, passes it to the
 * service with a ThorCallback, and only logs the outcome. Callers learn nothing of success or
 * failure.
 */
package com.jalnelix.android.wdb.talk.recent

import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorManager
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.thor.TalkService
import com.jalnelix.android.wdb.talk.thor.bean.BaseStatusRes
import com.jalnelix.android.wdb.talk.util.UserInfoHelper

class GroupManager {

    companion object GroupManagerCompanion {
        /**
         * Created on first access and shared afterwards; GroupManager holds no state of its own.
         */
        val instance by lazy { GroupManager() }
    }

    fun joinGroup(
        spaceId: String,
        groupId: String
    ) {
        val params: MutableMap<String, Any> = HashMap()
        params["spaceId"] = spaceId
        params["groupId"] = groupId
        // Always sent as the string "0"; callers cannot choose another value.
        params["joinMaster"] = "0"
        val talkService =
            ThorManager.getInstance().getService(
                TalkService::class.java
            )
        talkService.joinGroup(params, object :
            ThorCallback<BaseStatusRes>() {
            override fun onSuccess(
                status: ThorStatus,
                res: BaseStatusRes?
            ) {
                UserInfoHelper.getLogger()
                    .i("加群成功 $res")
            }

            // The failure log carries the Thor error code and message, and no retry is made.
            override fun onFailure(e: ThorException) {
                UserInfoHelper.getLogger()
                    .i("加群失败 " + e.code + " " + e.message)
            }
        })
    }

    fun leaveGroup(
        groupId: String
    ) {
        // Leaving needs only the group id, while joining also sends spaceId.
        val params: MutableMap<String, Any> = HashMap()
        params["groupId"] = groupId

        val talkService =
            ThorManager.getInstance().getService(
                TalkService::class.java
            )
        talkService.leaveGroup(params, object :
            ThorCallback<BaseStatusRes>() {
            override fun onSuccess(
                status: ThorStatus,
                res: BaseStatusRes?
            ) {
                UserInfoHelper.getLogger()
                    .i("退群成功 $res")
            }

            override fun onFailure(e: ThorException) {
                UserInfoHelper.getLogger()
                    .i("退群失败 " + e.code + " " + e.message)
            }
        })
    }
}
