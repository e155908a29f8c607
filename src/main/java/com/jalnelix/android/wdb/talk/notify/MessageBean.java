/*
 * Immutable description of one in-app notice: avatar image, title, content, click intent,
 * timestamp, the imMessage flag, sound and vibration switches, and whether to draw a bar at all.
 * It is made only through the Builder, whose values are copied into final fields by build.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

public class MessageBean implements Serializable {

    public final String image;
    public final String title;
    public final String content;
    public final Intent clickIntent;
    public final long time;
    public final boolean imMessage;
    public final Uri sound;
    public final boolean vibrator;
    public final boolean showNotify;

    private MessageBean(Builder builder) {
        image = builder.image;
        title = builder.title;
        content = builder.content;
        time = builder.time;
        imMessage = builder.imMessage;
        sound = builder.sound;
        vibrator = builder.vibrator;
        showNotify = builder.showNotify;
        // The builder's clickBroad value becomes clickIntent; the two names refer to the same
        // intent.
        clickIntent = builder.clickBroad;
    }

    /**
     * Each setter returns the builder for chaining, and any field left unset keeps its Java
     * default: null, 0 or false.
     */
    public static class Builder implements Serializable {
        private String image;
        private String title;
        private String content;
        private Intent clickBroad;
        private long time;
        private boolean imMessage;
        private boolean vibrator;
        /**
         * Defaults to false, in which case MessageBar draws nothing and only vibration or sound
         * can happen.
         */
        private boolean showNotify;
        private Uri sound;

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setClickBroad(Intent clickBroad) {
            this.clickBroad = clickBroad;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }

        public Builder isIMMessage(boolean imMessage) {
            this.imMessage = imMessage;
            return this;
        }

        public Builder vibrator(boolean vibrator) {
            this.vibrator = vibrator;
            return this;
        }

        public Builder showNotify(boolean showNotify) {
            this.showNotify = showNotify;
            return this;
        }

        public Builder setSound(Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * Each call makes a new bean from the builder's current values, so the builder can be
         * changed and reused afterwards.
         */
        public MessageBean build() {
            return new MessageBean(this);
        }
    }
}
