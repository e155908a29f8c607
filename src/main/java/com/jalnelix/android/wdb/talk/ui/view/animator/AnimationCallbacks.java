package com.jalnelix.android.wdb.talk.ui.view.animator;

/**
 * Callbacks handed to {@link ViewAnimator}.
 */
public final class AnimationCallbacks {

    private AnimationCallbacks() {
    }

    /**
     * Called when the animation starts, before its first frame is drawn.
     */
    public interface StartCallback {
        void onStart();
    }

    /**
     * Called once the animation has stopped, whether it ran to the end or was cancelled.
     */
    public interface StopCallback {
        void onStop();
    }
}
