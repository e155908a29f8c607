/*
 * Declares a class annotation, kept at runtime so reflection can read it, that pairs a holder
 * class with an event class, a layout, a message type, a subtype and a sent-by-self flag.
 */
package com.jalnelix.android.wdb.talk.annotation

import com.jalnelix.android.wdb.talk.conversation.message.MessageType
import com.jalnelix.android.wdb.talk.ui.event.MsgEvent
import kotlin.reflect.KClass

/**
 * An annotation that leaves out the last three values gets MessageType.TEXT, subtype 0 and send
 * false.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class MessageHolderAnnotation(
    val event: KClass<out MsgEvent>, //事件类
    val layoutResId: Int,  //布局Id
    val messageType: MessageType = MessageType.TEXT, //消息类型
    val subType: Int = 0,
    val send: Boolean = false,       //是否是自己发送的
)
