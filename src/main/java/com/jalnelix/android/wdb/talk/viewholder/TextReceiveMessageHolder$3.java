package com.jalnelix.android.wdb.talk.viewholder;

import android.animation.Animator;
import android.graphics.drawable.Drawable;

/**
 * This listener restores the saved background on the message bubble when the animation ends or is
 * cancelled. Start and repeat do nothing.
 */
class TextReceiveMessageHolder$3 implements Animator.AnimatorListener {
        final TextReceiveMessageHolder this$0;
        private final Drawable val$background;

        TextReceiveMessageHolder$3(final TextReceiveMessageHolder this$0, final Drawable val$background) {
            this.this$0 = this$0;
            this.val$background = val$background;
        }

        @Override
        public void onAnimationCancel(final Animator animator) {
            // A cancelled animator also calls onAnimationEnd, so the same drawable is set twice.
            this.this$0.wdb_talk_msg_content.setBackground(this.val$background);
        }

        @Override
        public void onAnimationEnd(final Animator animator) {
            this.this$0.wdb_talk_msg_content.setBackground(this.val$background);
        }

        @Override
        public void onAnimationRepeat(final Animator animator) {
        }

        @Override
        public void onAnimationStart(final Animator animator) {
        }
    }
