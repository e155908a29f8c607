package com.jalnelix.android.wdb.talk.ui.view.animator;

/**
 * Listeners handed to {@link ViewAnimator}.
 */
public final class AnimationListener {

    private AnimationListener() {
    }

    /**
     * Called once the animation has ended, also when it was cancelled.
     */
    public interface EndListener {
        void onAnimationEnd();
    }
}
