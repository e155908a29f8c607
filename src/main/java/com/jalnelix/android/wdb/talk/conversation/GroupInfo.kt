/*
 * Serializable group contact data: space id, discuss value, member count and the user's role.
 */
package com.jalnelix.android.wdb.talk.conversation

import java.io.Serializable

class GroupInfo(id: String) : AbsContactInfo(id),
    Serializable {
    var spaceId: String? = null

    var discuss = 0

    /**
     * 群人数
     */
    var memberCount = 0


    var userRole = 0
}
