/*
 * Flattens a face group's nested item lists into one list, skipping null lists and null items and
 * dropping entries whose emojiDes is the "[删除]" marker.
 */
package com.jalnelix.android.wdb.talk.ui.emoji

import com.fenvolin.lib.im.emoji.bean.FaceGroup
import com.fenvolin.lib.im.emoji.bean.FaceItem

fun FaceGroup.getFaceItems(): List<FaceItem> {
    val resultList: MutableList<FaceItem> = mutableListOf()
    val faceArray = mFaceItems
    faceArray.filterNotNull().forEach { list ->
        val realList = list.filterNotNull().filter {
            it.emojiDes != "[删除]"
        }
        resultList.addAll(realList)
    }
    return resultList
}
