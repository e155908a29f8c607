/*
 * Plays audio from a Uri through a lazily created singleton that holds one MediaPlayer. Each play
 * call is serialised by synchronized: it stops and releases the previous player and builds a
 * prepared one with MediaPlayer.create. It then leaves start() to a single daemon thread, and any
 * Throwable along the way is swallowed.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public class MediaUtil {
    private MediaUtil(){

    }
    private static MediaUtil instance;
    public static MediaUtil getInstance(){
        if (instance == null){
            // Double-checked creation under the static lock, so concurrent first calls build one
            // instance.
            synchronized (lock) {
                if (instance == null){
                    instance = new MediaUtil();
                }
            }
        }
        return instance;
    }
    private static final ExecutorService executor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = ShadowThread.newThread(r, "\u200bcom.jalnelix.android.wdb.talk.util.MediaUtil$1");
            thread.setName(ShadowThread.makeThreadName("talk-media", "\u200bcom.jalnelix.android.wdb.talk.util.MediaUtil$1"));
            // As a daemon thread it does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }, "\u200bcom.jalnelix.android.wdb.talk.util.MediaUtil");

    public static final byte [] lock = new byte[0];
    MediaPlayer mediaPlayer;
    public synchronized void play(Uri uri, Context context){
        if (uri == null || context == null) {
            return;
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null when the Uri cannot be prepared; then nothing is
            // submitted and the field stays null until the next call.
            mediaPlayer = MediaPlayer.create(context, uri);
            if (mediaPlayer != null) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.start();
                    }
                });
            }
        } catch (Throwable th) {
            // ignore
        }

    }
}
