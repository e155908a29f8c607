package com.jalnelix.android.wdb.talk.db

import android.database.Cursor

/**
 * Called only with a non-null cursor. TalkDBManager skips the call when the query yields none.
 */
interface CursorCallback {
    fun onCursorLoaded(cursor: Cursor)
}
