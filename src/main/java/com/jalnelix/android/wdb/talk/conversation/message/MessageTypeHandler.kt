/*
 * A runtime-retained annotation naming the AbsMessageContent subclass for a type. Enum constants
 * are fields, so the FIELD target lets it sit on each MessageType constant, where reflection can
 * read it.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class MessageTypeHandler(
        val messageContent: KClass<out AbsMessageContent>
)
