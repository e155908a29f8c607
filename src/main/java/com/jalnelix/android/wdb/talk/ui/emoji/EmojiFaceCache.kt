/*
 * Keeps an in-memory snapshot of the non-custom face groups from FaceManager that hold at least
 * one item, plus one indicator icon bean per kept group. reload() clears and rebuilds both lists,
 * so the getters return empty lists until it has run.
 */
package com.jalnelix.android.wdb.talk.ui.emoji

import com.fenvolin.lib.im.emoji.FaceManager
import com.fenvolin.lib.im.emoji.bean.FaceGroup
import com.fenvolin.lib.im.emoji.bean.FaceItem
import com.fenvolin.lib.im.emoji.view.indicator.FaceIconIndicator
import java.util.concurrent.CopyOnWriteArrayList

internal object EmojiFaceCache {
    private val icons: MutableList<FaceIconIndicator.IconBean> = mutableListOf()
    private val groups: CopyOnWriteArrayList<FaceGroup> = CopyOnWriteArrayList()

    fun reload() {
        icons.clear()
        groups.clear()

        FaceManager.getInstance().groupList.filterNotNull().filter { !it.isCustomFace }.forEachIndexed { index, faceGroup ->
            if (faceGroup.mFaceItems.size > 0) {
                // The index counts all non-custom groups, including empty ones, so it can skip
                // numbers. For example, with groups A, B (empty) and C, only A and C are kept,
                // with icon indexes 0 and 2.
                icons.add(FaceIconIndicator.IconBean(index, faceGroup))
                groups.add(faceGroup)
            }
        }
    }

    fun getGroups(): List<FaceGroup> {
        return groups ?: ArrayList()
    }

    fun getIconBeans(): List<FaceIconIndicator.IconBean> {
        return icons ?: ArrayList()
    }

    fun getFaceItems(faceGroup: FaceGroup): List<FaceItem> {
        return faceGroup.getFaceItems()
    }
}
