/*
 * Wraps the LinkHelper connection for the talk feature. init stores the app context, configures
 * the link for the current environment, and registers NotifyManager as the data listener for the
 * "space" key along with a connect listener. A successful connection tells ConversationManager
 * that the link is up; close, error-with-reconnect and failure all report it as down. Outgoing
 * messages are built by MessageProtocolBuilder into an UpStreamProtocol, serialized to JSON bytes
 * and sent under "space". They are dropped without notice when building or serializing yields
 * nothing. bind, subscribe and unsubscribe forward to LinkHelper under the same key.
 */
package com.jalnelix.android.wdb.talk.link;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.lib.link.api.ILinkConnectListener;
import com.fenvolin.lib.link.api.ILinkSendCallback;
import com.fenvolin.lib.link.api.LinkConfig;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.link.protocol.UpStreamProtocol;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

/**
 * Eager singleton. init must run before send, because the send protocol is built from appContext.
 */
public class LinkManager {
    private static LinkManager instance = new LinkManager();

    /**
     * Taken once, when the singleton is constructed.
     */
    Logger logger = UserInfoHelper.Companion.getLogger();
    private Context appContext;
    private int connectState = 0;

    private LinkManager() {
    }

    public static LinkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Stored for send, which builds every outgoing protocol from this context.
        appContext = context;
        // createConfig reads the current environment here, so the environment has to be chosen
        // before init runs.
        LinkHelper.getInstance().init(context, createConfig());
        LinkHelper.getInstance().addDataListener("space", NotifyManager.getInstance());
        LinkHelper.getInstance().addConnectListener(connectListener);
    }

    /**
     * Although this field is declared after init, field initializers run in the private
     * constructor, so the listener is already set when init registers it.
     */
    private ILinkConnectListener connectListener = new ILinkConnectListener() {
        @Override
        public void connectStart() {
            // 建立连接开始
            UserInfoHelper.Companion.getLogger().d("ILinkConnectListener connectStart");
        }

        @Override
        public void connectSuccess() {
            // 建立连接成功。
            ConversationManager.INSTANCE.onLinkConnected();
            UserInfoHelper.Companion.getLogger().d("ILinkConnectListener connectSuccess");
        }

        @Override
        public void connectClosed() {
            // 连接关闭
            ConversationManager.INSTANCE.onLinkDisconnect();
            UserInfoHelper.Companion.getLogger().d("ILinkConnectListener connectClosed");
        }

        @Override
        public void connectErrorWithReconnect() {
            // 连接出错等待重连
            ConversationManager.INSTANCE.onLinkDisconnect();
            UserInfoHelper.Companion.getLogger().d("ILinkConnectListener connectErrorWithReconnect");

        }

        @Override
        public void connectFail() {
            // 连接失败
            ConversationManager.INSTANCE.onLinkDisconnect();
            UserInfoHelper.Companion.getLogger().d("ILinkConnectListener connectFail");
        }
    };

    public void bind(String uid) {
        // The result is only logged, so callers of bind never learn whether binding failed.
        LinkHelper.getInstance().bind(uid, new ILinkSendCallback() {
            @Override
            public void onSuccess() {
                logger.d("绑定成功");
            }

            @Override
            public void onFailed(int code, String msg) {
                logger.d("绑定用户失败 " + code + msg);
            }
        });
    }

    public void send(Message message) {
        sendProtocol(MessageProtocolBuilder.createSendProtocol(appContext, message));
    }

    /**
     * The wrapper checks listener for null before forwarding each result, so callers may pass
     * null.
     */
    public void subscribe(String conversationId, final ILinkSendCallback listener) {
        LinkHelper.getInstance().subscribe(conversationId, "space",
                new ILinkSendCallback() {
                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (listener != null) {
                            listener.onFailed(code, msg);
                        }
                    }
                });
    }

    public void unsubscribe(String conversationId) {
        // A null callback is passed, so the result of unsubscribing is not observed.
        LinkHelper.getInstance().subscribeCancel(conversationId, "space", null);
    }

    private void sendProtocol(UpStreamProtocol protocol) {
        if (protocol == null) {
            return;
        }
        byte[] data = serialize(protocol);
        // A null or zero-length payload is skipped rather than sent as an empty frame.
        if (data != null && data.length > 0) {
            LinkHelper.getInstance().sendCommonData("space", data);
        }
    }

    private LinkConfig createConfig() {
        LinkConfig config = new LinkConfig();
        // Daily maps to 2, Pre maps to 1, and every other environment maps to 0.
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            config.mConnEnv = 2;
        } else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            config.mConnEnv = 1;
        } else {
            config.mConnEnv = 0;
        }
        return config;
    }

    private byte[] serialize(UpStreamProtocol protocol) {
        if (protocol == null) {
            return null;
        }
        String protocolStr = protocol.toJsonStr();
        if (TextUtils.isEmpty(protocolStr)) {
            return null;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android; NotifyManager
        // decodes frames with that same default.
        return protocolStr.getBytes();
    }
}
