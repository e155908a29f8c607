/*
 * Runs inserts, deletes and raw queries against the TalkDBHelper database, creating the helper on
 * first use. Inserts and deletes go to one single-thread executor, so they run one at a time in
 * the order they are queued. Queries run on the caller's thread, or through AppUtils.asynExecute
 * when a callback is given. The private sync methods catch and print any exception, and a failed
 * query then gives null.
 */
package com.jalnelix.android.wdb.talk.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.utils.AppUtils
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors
import com.jalnelix.android.wdb.talk.util.UserInfoHelper
import java.util.concurrent.ExecutorService

internal object TalkDBManager {

    private var dbHelper: TalkDBHelper? = null
    private val executor: ExecutorService = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.wdb.talk.db.TalkDBManager")
    private val logger: Logger = UserInfoHelper.getLogger()

    /**
     * Synchronized so that two threads calling first cannot build two helpers; the helper keeps
     * the first context passed, and later contexts are ignored.
     */
    @Synchronized
    private fun getDatabase(context: Context): SQLiteDatabase? {
        if (dbHelper == null) {
            dbHelper = TalkDBHelper(context)
        }
        // Reading writableDatabase may open or create the file and run onCreate or onUpgrade on
        // the calling thread.
        return dbHelper!!.writableDatabase
    }


    fun insertAsync(context: Context, values: ContentValues, tableName: String) {
        // Because the executor has one thread, a delete queued just before this insert has
        // finished before the insert starts.
        executor.execute { insertSync(context, values, tableName) }
    }

    fun deleteAsync(context: Context, deleteSql: String) {
        executor.execute { deleteSync(context, deleteSql) }
    }

    /**
     * Without a callback, the query runs on the caller's thread and the cursor is returned. With
     * one, null is returned at once, and the callback gets the cursor, or null on a failure.
     */
    fun queryAsync(context: Context, query: String, callback: CursorCallback? = null): Cursor? {
        if (callback != null) {
            AppUtils.asynExecute {
                // This work does not go through the single-thread executor, so the shown code
                // gives no ordering between this query and pending inserts or deletes.
                val cursor: Cursor? = querySync(context, query)
                callback.onCursorLoaded(cursor)
            }
            // The callback, not this method, receives the cursor, so whoever handles it must close
            // it.
            return null
        } else {
            return querySync(context, query)
        }
    }

    private fun insertSync(context: Context, values: ContentValues, tableName: String) {
        logger.i("insert --> $values")
        try {
            val db = getDatabase(context)
            // The row id or -1 that insert returns is discarded, so callers cannot tell whether a
            // row was written.
            db?.insert(tableName, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteSync(context: Context, deleteSql: String) {
        logger.i("delete sql --> $deleteSql")
        try {
            val db = getDatabase(context)
            db?.execSQL(deleteSql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun querySync(context: Context, query: String): Cursor? {
        logger.i("query sql --> $query")
        try {
            val db = getDatabase(context)
            // The open cursor goes to the caller, who must close it.
            return db?.rawQuery(query, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


}
