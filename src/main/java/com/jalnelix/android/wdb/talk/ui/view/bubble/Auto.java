package com.jalnelix.android.wdb.talk.ui.view.bubble;

/**
 * How BubbleDialog may move the bubble away from its preferred position when there is no room for
 * it there.
 */
public enum Auto {
    /**
     * Above or below the anchor, whichever of the allowed positions has room for the bubble.
     */
    UP_AND_DOWN
}
