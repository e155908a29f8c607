package com.jalnelix.android.wdb.talk.db

import android.database.Cursor

/**
 * Called with the query's cursor, or with null when the query fails, so the caller still
 * hears back.
 */
interface CursorCallback {
    fun onCursorLoaded(cursor: Cursor?)
}
