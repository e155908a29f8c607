/*
 * Lists the message types with their wire integer values, and annotates each one with the content
 * class that handles it. getByValue maps a received integer back to its constant by searching a
 * cached array, returning null when nothing matches.
 */
package com.jalnelix.android.wdb.talk.conversation.message

enum class MessageType(value: Int) {

    /**
     * Wire values: -1 unsupported, 0 to 3 text, system, image and emoji, 100 to 106 cards and
     * vote.
     */
    @MessageTypeHandler(UnSupportMessageContent::class)
    UN_SUPPORT_TEXT(-1),

    @MessageTypeHandler(CommonCardMessageContent::class)
    COMMON_CARD(100),

    @MessageTypeHandler(TextMessageContent::class)
    TEXT(0),

    @MessageTypeHandler(SystemMessageContent::class)
    SYSTEM(1),

    @MessageTypeHandler(ImageMessageContent::class)
    IMAGE(2),

    @MessageTypeHandler(BigEmojiMessageContent::class)
    BIG_EMOJI(3),


    @MessageTypeHandler(GoodCardMessageContent::class)
    GOOD(102),

    @MessageTypeHandler(FeedCardMessageContent::class)
    FEED(103),

    @MessageTypeHandler(ShopCardMessageContent::class)
    SHOP(104),

    @MessageTypeHandler(JoinGroupCardMessageContent::class)
    JOIN_GROUP(105),

    @MessageTypeHandler(PersonCardMessageContent::class)
    PERSON(106),


    @MessageTypeHandler(VoteMessageContent::class)
    VOTE(101);


    companion object {
        /**
         * values() returns a new array on every call, so it is cached once here.
         */
        private val values = MessageType.values()

        fun getByValue(value: Int) =
                values.firstOrNull { it.value == value }
    }

    @Suppress("PropertyName")
    private val value: Int = value
    fun getValue(): Int {
        return value
    }
}
