package com.billy.android.swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside swipe library's entry point (not served by any registry): wraps an
 * activity's content view in a {@link SmartSwipeWrapper}.
 */
public class SmartSwipe {

    /**
     * Returns the activity's wrapper, creating it on the first call: the children of
     * android.R.id.content are moved into a new wrapper that takes their place. Call it after
     * setContentView; a later setContentView drops the wrapper.
     */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 1 && content.getChildAt(0) instanceof SmartSwipeWrapper) {
            return (SmartSwipeWrapper) content.getChildAt(0);
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            wrapper.addView(child, child.getLayoutParams());
        }
        content.addView(wrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return wrapper;
    }
}
