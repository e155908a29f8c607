/*
 * The id is fixed at construction; the name and head URL stay null until set.
 */
package com.jalnelix.android.wdb.talk.conversation

import java.io.Serializable

/**
 * 联系人基类：群和群成员共有的 id、名称、头像
 */
abstract class AbsContactInfo(val mId: String) : Serializable {
    var name: String? = null
    var headUrl: String? = null
}
