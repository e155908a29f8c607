package com.jalnelix.android.wdb.talk.conversation.message

/**
 * message变更通知
 */
interface IMessageChangeListener {
    /**
     * message变更通知
     * @param all message变更后的全量列表
     * @param change 变更的message
     * @param isNew 是否为新的变更
     * @param isFirstPage 是否是第一页
     */
    fun onMessageChange(
        all: List<Message>,
        change: List<Message>,
        isNew: Boolean,
        isFirstPage: Boolean
    )

    /**
     * message更新通知
     * @param position 起始位置
     * @param count 数量
     */
    fun onMessageUpdate(position: Int, count: Int)

}
