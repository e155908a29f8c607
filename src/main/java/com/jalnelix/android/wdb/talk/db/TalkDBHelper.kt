/*
 * Creates and versions the SQLite database talk.db with a message table and a key-value config
 * table, naming each column through private constants. SQLiteOpenHelper calls onCreate the first
 * time the database is opened and onUpgrade when the stored version is below DB_VERSION.
 */
package com.jalnelix.android.wdb.talk.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class TalkDBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    private companion object {
        const val DB_NAME = "talk.db"
        /**
         * Raising this number makes the next open run onUpgrade, which drops both tables and loses
         * every stored message and config entry.
         */
        const val DB_VERSION = 1

        const val DB_MESSAGE_NAME = "message"
        const val DB_MSG_SENDER = "senderId"
        const val DB_MSG_GROUP = "groupId"
        const val DB_MSG_TYPE = "msgType"
        const val DB_MSG_TIME = "msgTime"
        const val DB_MSG_CLIENT_ID = "clientMsgId"
        const val DB_MSG_SERVER_ID = "serverMsgId"
        const val DB_MSG_BODY = "msgBody"
        const val DB_MSG_DETAIL = "msgDetail"
        const val DB_MSG_EXTRA = "msgExtra"


        const val DB_CONFIG_NAME = "config"
        const val DB_CONFIG_KEY = "key"
        const val DB_CONFIG_VALUE = "value"
    }

    /**
     * _id INTEGER PRIMARY KEY is the rowid alias, so SQLite assigns it on each insert. Under
     * SQLite's affinity rules, the LONG columns get NUMERIC affinity and keep whole numbers as
     * integers. No column is UNIQUE, so the config table can hold several rows for one key unless
     * callers delete old rows first.
     */
    override fun onCreate(db: SQLiteDatabase) {
        //创建消息表
        db.execSQL(
            "CREATE TABLE " + DB_MESSAGE_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    DB_MSG_SENDER + " TEXT," +
                    DB_MSG_GROUP + " TEXT," +
                    DB_MSG_TYPE + " INTEGER," +
                    DB_MSG_TIME + " LONG," +
                    DB_MSG_CLIENT_ID + " LONG," +
                    DB_MSG_SERVER_ID + " LONG," +
                    DB_MSG_BODY + " TEXT," +
                    DB_MSG_DETAIL + " TEXT," +
                    DB_MSG_EXTRA + " TEXT)"
        )
        //创建配置表
        db.execSQL(
            "CREATE TABLE " + DB_CONFIG_NAME + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    DB_CONFIG_KEY + " TEXT," +
                    DB_CONFIG_VALUE + " TEXT)"
        )
    }

    /**
     * The old and new version numbers are not used: every upgrade drops both tables and rebuilds
     * them empty through onCreate.
     */
    override fun onUpgrade(db: SQLiteDatabase, pOldVersion: Int, pNewVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $DB_MESSAGE_NAME")
        db.execSQL("DROP TABLE IF EXISTS $DB_CONFIG_NAME")
        onCreate(db)
    }
}
