package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.login.WdLogin;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import standin.SpaceServer;

/**
 * Stand-in for the outside API client (not served by any registry). getService returns a proxy of
 * an interface whose methods carry @ThorApi: a call sends its request (a Map or a bean, turned into
 * JSON) under the API name, as the signed-in user, to the "space" server stand-in, parses the
 * answer into the callback's type T with fastjson and calls the callback on the main thread.
 */
public class ThorManager {
    private static final ThorManager instance = new ThorManager();

    private ThorManager() {
    }

    public static ThorManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(proxy, method, args);
                    }
                    request(method, args);
                    return null;
                });
    }

    private void request(Method method, Object[] args) {
        ThorApi api = method.getAnnotation(ThorApi.class);
        Object request = args != null && args.length > 0 ? args[0] : null;
        Object found = null;
        Type resultType = Object.class;
        for (int i = 0; args != null && i < args.length; i++) {
            if (method.getParameterTypes()[i] == ThorCallback.class) {
                found = args[i];
                resultType = resultType(args[i], method.getGenericParameterTypes()[i]);
            }
        }
        @SuppressWarnings("unchecked")
        ThorCallback<Object> callback = (ThorCallback<Object>) found;
        if (api == null) {
            deliver(callback, new ThorException(-1, "no @ThorApi on " + method.getName(), null));
            return;
        }

        JSONObject answer;
        try {
            // Sent as JSON text, the way it goes over the wire. Only getters backed by a field are
            // read, so beans in the request (e.g. a message to recall) give their data, not
            // whatever their computed getters would do.
            JSONObject body = request != null
                    ? JSON.parseObject(JSON.toJSONString(request, SerializerFeature.IgnoreNonFieldGetter))
                    : new JSONObject();
            answer = SpaceServer.get().call(currentUserId(), api.name(), body);
        } catch (RuntimeException e) {
            deliver(callback, new ThorException(-1, "请求失败：" + e, "网络异常，请稍后再试"));
            return;
        }
        if (answer.getIntValue("code") != 0) {
            deliver(callback, new ThorException(answer.getIntValue("code"), answer.getString("message"), answer.getString("description")));
            return;
        }
        Object result;
        try {
            result = parse(answer.get("result"), resultType);
        } catch (RuntimeException e) {
            deliver(callback, new ThorException(-2, "解析失败：" + e, "数据异常，请稍后再试"));
            return;
        }
        ThorStatus status = new ThorStatus(0, answer.getString("message"));
        post(callback, () -> callback.onSuccess(status, result));
    }

    private void deliver(ThorCallback<Object> callback, ThorException e) {
        post(callback, () -> callback.onFailure(e));
    }

    private void post(ThorCallback<Object> callback, Runnable call) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(call);
    }

    /**
     * T of the callback: read from the anonymous subclass's generic superclass, else from the
     * method's declared parameter. Anything not a plain class or parameterized type counts as
     * Object.
     */
    private static Type resultType(Object callback, Type declared) {
        Type type = declared;
        Class<?> c = callback != null ? callback.getClass() : null;
        while (c != null && c.getSuperclass() != ThorCallback.class) {
            c = c.getSuperclass();
        }
        if (c != null && c.getGenericSuperclass() instanceof ParameterizedType) {
            type = c.getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type t = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (t instanceof Class || t instanceof ParameterizedType) {
                return t;
            }
        }
        return Object.class;
    }

    private static Object parse(Object data, Type type) {
        if (data == null) {
            return null;
        }
        if (type == String.class) {
            return data instanceof String ? data : JSON.toJSONString(data);
        }
        if (type == Object.class) {
            return data;
        }
        return JSON.parseObject(data instanceof String ? (String) data : JSON.toJSONString(data), type);
    }

    private static String currentUserId() {
        WdLogin login = WdLogin.getInstance();
        return login.isLogin() && login.getUserInfo() != null ? login.getUserInfo().userId : null;
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                return proxy.getClass().getInterfaces()[0].getName() + " (stand-in proxy)";
        }
    }
}
