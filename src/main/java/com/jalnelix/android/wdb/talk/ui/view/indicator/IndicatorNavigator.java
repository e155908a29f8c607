/*
 * Turns ViewPager paging callbacks into per-index indicator events: one-off onItemSelected and
 * onItemDeselected notices, plus continuous select and deselect progress. The caller feeds in
 * onPageScrolled, onPageSelected and setScrollState. onPageScrolled branches on the stored scroll
 * state, so that state must be kept current. currentIndex and lastIndex change only in
 * onPageSelected. Two per-index caches suppress repeats: deselectedFlags for the notices and
 * progressValues for the progress. Every loop runs over itemCount, so setItemCount has to come
 * before scrolling.
 */
package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.viewpager.widget.ViewPager;

public class IndicatorNavigator {

    private IndicatorCallback callback;

    /**
     * 缓存是否已通知过"deselected"状态，键值为 true 时，不再分发 onItemDeselected()
     */
    private SparseBooleanArray deselectedFlags = new SparseBooleanArray();
    /**
     * 缓存已分发的进度，避免重复通知
     */
    private SparseArray<Float> progressValues = new SparseArray<>();

    private int currentIndex;
    /**
     * The page selected before currentIndex; its deselect progress always passes the gate in
     * dispatchDeselected.
     */
    private int lastIndex;
    /**
     * position + offset from the previous call, used to tell the direction; every call that sends
     * anything updates it.
     */
    private float lastPosition;
    private boolean followTouch;
    private int itemCount;

    private int scrollState;

    /**
     * While dragging or settling, progress is split between position and its neighbour. When idle,
     * every index but currentIndex is snapped to fully deselected and currentIndex is forced fully
     * selected. Example moving right at position 2, offset 0.3: page 2 gets deselect 0.3 and page
     * 3 gets select 0.3. Moving left with the same values, page 3 gets deselect 0.7 and page 2
     * gets select 0.7.
     */
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        float currentPosition = position + positionOffset;

        boolean leftToRight = lastPosition <= currentPosition;

        if (scrollState != ViewPager.SCROLL_STATE_IDLE) {
            if (currentPosition == lastPosition) {
                return;
            }


            int targetIndex = position + 1;
            boolean isLeaveRight = true;
            // 手指水平反拖
            if (positionOffset == 0 && leftToRight) {
                targetIndex = position - 1;
                isLeaveRight = false;
            }

            // Pages outside the pair in transition, such as ones skipped by a fast fling, get one
            // full deselect each.
            for (int i = 0; i < itemCount; i++) {
                if (i == position) {
                    continue;
                }
                if (i == targetIndex) {
                    continue;
                }
                boolean deselectedPerformed = progressValues.get(i, 0f) == 1f; // 停顿手指时，会重复调用此方法，此处避免重复下发
                if (deselectedPerformed) {
                    continue;
                }
                dispatchDeselected(i, 1.0f, leftToRight, true);
            }

            if (isLeaveRight) {
                if (leftToRight) {
                    dispatchDeselected(position, positionOffset, true, false);
                    dispatchSelected(targetIndex, positionOffset, true, false);
                } else {
                    dispatchDeselected(targetIndex, 1 - positionOffset, false, false);
                    dispatchSelected(position, 1 - positionOffset, false, false);
                }
            } else {
                // With offset 0 here both progresses are 1, so the previous page ends fully
                // deselected and position ends fully selected.
                dispatchDeselected(targetIndex, 1 - positionOffset, true, false);
                dispatchSelected(position, 1 - positionOffset, true, false);
            }

        } else {  //不用手指滑动
            for (int i = 0; i < itemCount; i++) {  //复位其它的item
                if (i == currentIndex) {
                    continue;
                }
                if (!deselectedFlags.get(i)) {
                    notifyDeselected(i);
                }
                boolean deselectedPerformed = progressValues.get(i, 0f) == 1f;
                if (deselectedPerformed) {
                    continue;
                }
                dispatchDeselected(i, 1.0f, false, true);
            }

            //选中当前页
            dispatchSelected(currentIndex, 1.0f, false, true);
            // Sent again on every idle scroll callback, not only on a page change.
            notifySelected(currentIndex);
        }
        lastPosition = currentPosition;
    }

    private void dispatchSelected(int index, float progress, boolean leftToRight, boolean force) {
        if (followTouch || index == currentIndex || scrollState == ViewPager.SCROLL_STATE_DRAGGING || force) {
            if (callback != null) {
                callback.onSelectProgress(index, itemCount, progress, leftToRight);
            }
            // Storing 1 - progress keeps one scale for both kinds: 1f always means fully
            // deselected, which the loops in onPageScrolled test to skip repeats.
            progressValues.put(index, 1 - progress);
        }
    }

    private void dispatchDeselected(int index, float progress, boolean leftToRight, boolean force) {
        // && binds tighter than ||, so a neighbour of currentIndex passes only while it is not yet
        // fully deselected.
        boolean needDispatch = followTouch
                || index == lastIndex
                || scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || (index == currentIndex - 1 || index == currentIndex + 1) && progressValues.get(index, 0f) != 1f
                || force;

        if (!needDispatch) {
            return;
        }
        if (callback != null) {
            callback.onDeselectProgress(index, itemCount, progress, leftToRight);
        }
        progressValues.put(index, progress);
    }

    private void notifySelected(int index) {
        if (callback != null) {
            callback.onItemSelected(index, itemCount);
        }
        deselectedFlags.put(index, false);
    }

    private void notifyDeselected(int index) {
        if (callback != null) {
            callback.onItemDeselected(index, itemCount);
        }
        deselectedFlags.put(index, true);
    }

    /**
     * The indices move first, then onItemSelected goes to the new page before onItemDeselected
     * reaches each other page not yet flagged.
     */
    public void onPageSelected(int position) {
        lastIndex = currentIndex;
        currentIndex = position;
        notifySelected(currentIndex);

        for (int i = 0; i < itemCount; i++) {
            if (i == currentIndex) {
                continue;
            }
            if (!deselectedFlags.get(i)) {
                notifyDeselected(i);
            }
        }
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public void setCallback(IndicatorCallback callback) {
        this.callback = callback;
    }

    /**
     * 是否启用手指触摸滚动时也更新指示器
     */
    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * 清除"已通知过Deselected"缓存
     */
    public void setItemCount(int count) {
        // currentIndex and lastIndex are kept; clearing progressValues lets every index receive a
        // full deselect again.
        this.itemCount = count;
        deselectedFlags.clear();
        progressValues.clear();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getScrollState() {
        return scrollState;
    }

    public interface IndicatorCallback {
        /**
         * 切换到该项时回调
         */
        void onItemSelected(int index, int count);

        /**
         * 离开该项时回调
         */
        void onItemDeselected(int index, int count);

        /**
         * @param index        当前下标
         * @param count        总数
         * @param enterPercent 进度百分比
         * @param slideRight   是否向右滑动
         */
        void onSelectProgress(int index, int count, float enterPercent, boolean slideRight);

        /**
         * leavePercent is 1 when the index is fully left, the same value progressValues keeps for
         * it; slideRight carries the direction flag chosen in onPageScrolled.
         */
        void onDeselectProgress(int index, int count, float leavePercent, boolean slideRight);

    }
}
