/*
 * Serializable group member data with a JSON round trip: toJsonString writes five keys, and
 * jsonToObject parses a string to a map that mapToObject reads back.
 */
package com.jalnelix.android.wdb.talk.conversation

import android.text.TextUtils

import com.jalnelix.android.wdb.talk.util.JsonUtils

import java.io.Serializable

class GroupMemberInfo(id: String) : AbsContactInfo(id), Serializable {
    var identify: Int? = 0
    var userExtra: String? = null // 扩展字段

    /**
     * Null fields are written as an empty string or 0, so after a round trip a null name, head URL
     * or extra comes back as an empty string.
     */
    fun toJsonString(): String {
        val map = hashMapOf<String, Any>()
        map.put("userId", mId)
        map.put("userName", name ?: "")
        map.put("userHeadUrl", headUrl ?: "")
        map.put("identify", identify ?: 0)
        map.put("userExtra", userExtra ?: "")
        return JsonUtils.getAttributesOfJsonStr(map)
    }

    companion object {
        /**
         * Returns null without a userId. userId is taken through toString, so a non-string id is
         * accepted, while identify, userExtra, userHeadUrl and userName are cast and throw on any
         * other type.
         */
        fun mapToObject(content: Map<String, Any>?): GroupMemberInfo? {
            if (content?.get("userId") != null) {
                content["userId"]?.let {
                    val member = GroupMemberInfo(it.toString())
                    member.identify = content["identify"] as Int? ?: 0
                    member.userExtra = content["userExtra"] as String?
                    member.headUrl = content["userHeadUrl"] as String?
                    member.name = content["userName"] as String?

                    return member
                }
            }
            return null
        }

        fun jsonToObject(content: String?): GroupMemberInfo? {
            // A null or empty string, or one that JsonUtils cannot parse, yields null.
            if (TextUtils.isEmpty(content)) {
                return null
            }

            JsonUtils.parseAttributes(content)?.run {
                return mapToObject(this)
            }
            return null
        }


    }
}
