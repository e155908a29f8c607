package com.jalnelix.android.wdb.talk.ui.view.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Small builder that animates views' properties together, e.g.
 * {@code ViewAnimator.animate(view).slideBottomIn().duration(300L).start()}.
 * The moves are applied on every frame from the animation's progress, so a view that was GONE
 * when the animation was built still moves by its real height once it has been laid out.
 */
public class ViewAnimator {

    private static final long DEFAULT_DURATION = 300L;

    /**
     * One property change, applied for a progress from 0 (start) to 1 (end).
     */
    private interface Move {
        void apply(View view, float progress);
    }

    private final View[] views;
    private final List<Move> moves = new ArrayList<>();
    private long duration = DEFAULT_DURATION;
    private AnimationCallbacks.StartCallback startCallback;
    private AnimationCallbacks.StopCallback stopCallback;
    private AnimationListener.EndListener endListener;

    private ViewAnimator(View... views) {
        this.views = views;
    }

    public static ViewAnimator animate(View... views) {
        return new ViewAnimator(views);
    }

    /**
     * Moves the views right by px, from where they are laid out.
     */
    public ViewAnimator translateRight(final int px) {
        moves.add(new Move() {
            @Override
            public void apply(View view, float progress) {
                view.setTranslationX(px * progress);
            }
        });
        return this;
    }

    /**
     * Slides the views up by their own height into place while fading them in.
     */
    public ViewAnimator slideBottomIn() {
        moves.add(new Move() {
            @Override
            public void apply(View view, float progress) {
                view.setTranslationY(view.getHeight() * (1 - progress));
                view.setAlpha(progress);
            }
        });
        return this;
    }

    /**
     * Slides the views down by their own height while fading them out.
     */
    public ViewAnimator slideBottomOut() {
        moves.add(new Move() {
            @Override
            public void apply(View view, float progress) {
                view.setTranslationY(view.getHeight() * progress);
                view.setAlpha(1 - progress);
            }
        });
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator onStart(AnimationCallbacks.StartCallback callback) {
        this.startCallback = callback;
        return this;
    }

    public ViewAnimator onStop(AnimationCallbacks.StopCallback callback) {
        this.stopCallback = callback;
        return this;
    }

    public ViewAnimator onEnd(AnimationListener.EndListener listener) {
        this.endListener = listener;
        return this;
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                for (View view : views) {
                    if (view == null) {
                        continue;
                    }
                    for (Move move : moves) {
                        move.apply(view, progress);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startCallback != null) {
                    startCallback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopCallback != null) {
                    stopCallback.onStop();
                }
                if (endListener != null) {
                    endListener.onAnimationEnd();
                }
                // The callers hide a view that was moved out once it stops. Putting it back in
                // place afterwards lets it show normally the next time it is made visible.
                for (View view : views) {
                    if (view != null) {
                        view.setTranslationX(0f);
                        view.setTranslationY(0f);
                        view.setAlpha(1f);
                    }
                }
            }
        });
        animator.start();
    }
}
