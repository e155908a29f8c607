/*
 * Envelope for a message sent over the link. create stamps the time, app version, local IP, device
 * id and, when the user is logged in, the user id. assign fills the payload from an object, and
 * toJsonStr serializes everything for the wire.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.content.Context;

import com.fenvolin.lib.utils.AppUtils;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.login.WdLogin;

import org.json.JSONObject;

public final class UpStreamProtocol extends AbsProtocol {
    public final String clientType = "Android";
    public final String sourceType = "6008";
    public String userId;
    public String ipAddress;
    public String deviceId;
    public String appVersion;
    public long timeStamp;

    public boolean assign(Object object) {
        // Returns false when the payload is missing or is not an upstream content.
        if (linkMessageContent != null && linkMessageContent instanceof UpStreamLinkMessageContent) {
            return ((UpStreamLinkMessageContent)linkMessageContent).assign(object);
        }
        return false;
    }

    /**
     * Private, so instances come from create, which fills the device and user fields.
     */
    private UpStreamProtocol() {

    }

    public static UpStreamProtocol create(Context context) {
        UpStreamProtocol upStreamProtocol = new UpStreamProtocol();
        upStreamProtocol.timeStamp = System.currentTimeMillis();
        upStreamProtocol.appVersion = AppUtils.getAppVersion(context);
        upStreamProtocol.ipAddress = TalkUtils.getLocalIpAddress();
        upStreamProtocol.deviceId = TalkUtils.getDeviceId();
        if (WdLogin.getInstance().isLogin()) {
            if (WdLogin.getInstance().getUserInfo() != null) {
                upStreamProtocol.userId = WdLogin.getInstance().getUserInfo().userId;
            }
        }
        return upStreamProtocol;
    }

    public String toJsonStr() {
        String jsonStr = "";
        try {
            jsonStr = new FastjsonConverter().toFormatJSONString(this);
            // 将linkMessageContent修改为content
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The payload serializes under the field name linkMessageContent and is renamed to
            // content here, which overwrites the envelope's own content string.
            jsonObject.put("content", jsonObject.opt("linkMessageContent"));
            jsonObject.remove("linkMessageContent");
            return jsonObject.toString();
        } catch (Exception e) {
            return jsonStr;
        }
    }
}
