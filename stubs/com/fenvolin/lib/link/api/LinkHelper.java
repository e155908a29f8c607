package com.fenvolin.lib.link.api;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.LinkSession;
import standin.SpaceServer;

/**
 * Stand-in for the long-link push library (not served by any registry): one connection to the
 * "space" server stand-in. Like a socket library, everything runs on the link's own thread (one
 * single-thread executor): connecting, bind/subscribe and their callbacks, sends, and handing
 * pushed frames to the channel's data listeners. init connects after a short handshake
 * (connectStart, then connectSuccess); whatever is asked meanwhile waits for the connection. When
 * the server takes the link down, listeners get connectClosed, sends are lost and bind/subscribe
 * fail; when it comes back, the link reconnects (connectStart, connectSuccess) after binding and
 * subscribing again what it had.
 */
public class LinkHelper {
    /** Code given to bind/subscribe callbacks while the link is down. */
    private static final int NOT_CONNECTED = -1;
    private static final long HANDSHAKE_MILLIS = 100;

    private static final LinkHelper instance = new LinkHelper();

    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread t = new Thread(runnable, "link");
        t.setDaemon(true);
        return t;
    });
    private final CopyOnWriteArrayList<ILinkConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final Map<String, CopyOnWriteArrayList<ILinkDataListener>> dataListeners = new ConcurrentHashMap<>();
    private final LinkSession session = new Session();

    // Used on the link thread only.
    private State state = State.IDLE;
    private String boundUserId;
    private final Set<String> subscriptions = new LinkedHashSet<>();
    private final List<Runnable> waiting = new ArrayList<>();

    private enum State { IDLE, CONNECTING, CONNECTED, DOWN }

    private LinkHelper() {
    }

    public static LinkHelper getInstance() {
        return instance;
    }

    /** Connects; calls after the first are ignored. */
    public void init(Context context, LinkConfig config) {
        thread.execute(() -> {
            if (state != State.IDLE) {
                return;
            }
            state = State.CONNECTING;
            // The handshake takes a moment, so listeners added right after init hear about it.
            thread.schedule(this::connect, HANDSHAKE_MILLIS, TimeUnit.MILLISECONDS);
        });
    }

    public void addDataListener(String channel, ILinkDataListener listener) {
        dataListeners.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).addIfAbsent(listener);
    }

    public void addConnectListener(ILinkConnectListener listener) {
        connectListeners.addIfAbsent(listener);
    }

    public void bind(String uid, ILinkSendCallback callback) {
        onLink(() -> {
            if (isDown(callback)) {
                return;
            }
            JSONObject answer = SpaceServer.get().linkBind(session, uid);
            if (answer.getIntValue("code") == 0) {
                boundUserId = uid;
            }
            report(answer, callback);
        });
    }

    public void subscribe(String conversationId, String channel, ILinkSendCallback callback) {
        onLink(() -> {
            if (isDown(callback)) {
                return;
            }
            JSONObject answer = SpaceServer.get().linkSubscribe(session, conversationId);
            if (answer.getIntValue("code") == 0) {
                subscriptions.add(conversationId);
            }
            report(answer, callback);
        });
    }

    /** callback may be null. */
    public void subscribeCancel(String conversationId, String channel, ILinkSendCallback callback) {
        onLink(() -> {
            // Forgotten even while down, so it is not subscribed again on reconnect.
            subscriptions.remove(conversationId);
            if (isDown(callback)) {
                return;
            }
            report(SpaceServer.get().linkUnsubscribe(session, conversationId), callback);
        });
    }

    /** Lost while the link is down. */
    public void sendCommonData(String channel, byte[] data) {
        onLink(() -> {
            if (state == State.CONNECTED) {
                SpaceServer.get().linkUpstream(session, channel, data);
            }
        });
    }

    /** Runs op on the link thread, after the connection when one is being made. */
    private void onLink(Runnable op) {
        thread.execute(() -> {
            if (state == State.CONNECTING) {
                waiting.add(op);
            } else {
                op.run();
            }
        });
    }

    private void connect() {
        for (ILinkConnectListener listener : connectListeners) {
            listener.connectStart();
        }
        if (SpaceServer.get().linkConnect(session)) {
            // What this link had before it went down.
            if (boundUserId != null) {
                SpaceServer.get().linkBind(session, boundUserId);
            }
            for (String conversationId : subscriptions) {
                SpaceServer.get().linkSubscribe(session, conversationId);
            }
            state = State.CONNECTED;
            for (ILinkConnectListener listener : connectListeners) {
                listener.connectSuccess();
            }
        } else {
            state = State.DOWN;
            for (ILinkConnectListener listener : connectListeners) {
                listener.connectFail();
            }
        }
        List<Runnable> ops = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable op : ops) {
            op.run();
        }
    }

    private boolean isDown(ILinkSendCallback callback) {
        if (state == State.CONNECTED) {
            return false;
        }
        if (callback != null) {
            callback.onFailed(NOT_CONNECTED, "link not connected");
        }
        return true;
    }

    private static void report(JSONObject answer, ILinkSendCallback callback) {
        if (callback == null) {
            return;
        }
        if (answer.getIntValue("code") == 0) {
            callback.onSuccess();
        } else {
            callback.onFailed(answer.getIntValue("code"), answer.getString("message"));
        }
    }

    /** This link as the server sees it: each call is handed to the link thread. */
    private class Session implements LinkSession {
        @Override
        public void push(String channel, byte[] frame) {
            thread.execute(() -> {
                List<ILinkDataListener> listeners = dataListeners.get(channel);
                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    listeners.get(i).onData(frame);
                }
            });
        }

        @Override
        public void closed() {
            thread.execute(() -> {
                if (state != State.CONNECTED) {
                    return;
                }
                state = State.DOWN;
                for (ILinkConnectListener listener : connectListeners) {
                    listener.connectClosed();
                }
            });
        }

        @Override
        public void reopened() {
            thread.execute(() -> {
                if (state != State.DOWN) {
                    return;
                }
                state = State.CONNECTING;
                connect();
            });
        }
    }
}
