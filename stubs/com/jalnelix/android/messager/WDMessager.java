package com.jalnelix.android.messager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform event bus (not served by any registry). Subscribers are listed by a
 * generated-style index class named MessagerBundleSubscriberCenter, found by reflection in a
 * registered object's package or the nearest parent package that has one (static get(String
 * event) gives that event's List of Subscriber). post(event, value) calls each listed method on
 * every registered (weakly held) instance of its class, with a WDMessage, in the entry's thread
 * mode: POST on the posting thread, MAIN on the main thread, BACKGROUND off the main thread,
 * ASYNC on a pool thread.
 */
public class WDMessager {
    private static final String TAG = "WDMessager";
    private static final String INDEX_NAME = "MessagerBundleSubscriberCenter";
    private static final WDMessager INSTANCE = new WDMessager();

    private final List<WeakReference<Object>> instances = new ArrayList<>();
    /** Package name -> its index class, or null when the package has none. */
    private final Map<String, Class<?>> searchedPackages = new HashMap<>();
    private final Set<Class<?>> indexes = new LinkedHashSet<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private Handler mainHandler;

    private WDMessager() {
    }

    public static WDMessager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        for (Iterator<WeakReference<Object>> it = instances.iterator(); it.hasNext(); ) {
            Object registered = it.next().get();
            if (registered == null) {
                it.remove();
            } else if (registered == subscriber) {
                return;
            }
        }
        instances.add(new WeakReference<>(subscriber));
        Class<?> index = findIndex(subscriber.getClass());
        if (index != null) {
            indexes.add(index);
        } else {
            Log.w(TAG, "no " + INDEX_NAME + " for " + subscriber.getClass().getName());
        }
    }

    public void post(String event, Object value) {
        List<Object> alive = new ArrayList<>();
        List<Class<?>> indexList;
        synchronized (this) {
            for (WeakReference<Object> ref : instances) {
                Object instance = ref.get();
                if (instance != null) {
                    alive.add(instance);
                }
            }
            indexList = new ArrayList<>(indexes);
        }
        Set<Subscriber> subscribers = new LinkedHashSet<>();
        for (Class<?> index : indexList) {
            subscribers.addAll(subscribersOf(index, event));
        }
        WDMessage message = new WDMessage(event, value);
        for (Subscriber subscriber : subscribers) {
            for (Object instance : alive) {
                if (subscriber.getTarget().isInstance(instance)) {
                    deliver(subscriber, instance, message);
                }
            }
        }
    }

    private Class<?> findIndex(Class<?> type) {
        String name = type.getName();
        String pkg = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : "";
        while (!pkg.isEmpty()) {
            Class<?> index;
            if (searchedPackages.containsKey(pkg)) {
                index = searchedPackages.get(pkg);
            } else {
                try {
                    index = Class.forName(pkg + "." + INDEX_NAME, true, type.getClassLoader());
                } catch (ClassNotFoundException e) {
                    index = null;
                }
                searchedPackages.put(pkg, index);
            }
            if (index != null) {
                return index;
            }
            pkg = pkg.lastIndexOf('.') > 0 ? pkg.substring(0, pkg.lastIndexOf('.')) : "";
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Subscriber> subscribersOf(Class<?> index, String event) {
        try {
            List<Subscriber> list = (List<Subscriber>) index.getMethod("get", String.class).invoke(null, event);
            return list != null ? list : new ArrayList<Subscriber>();
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "can't read " + index.getName(), e);
            return new ArrayList<>();
        }
    }

    private void deliver(final Subscriber subscriber, final Object instance, final WDMessage message) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(subscriber, instance, message);
            }
        };
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        switch (subscriber.getThreadMode()) {
            case MAIN:
                if (onMain) {
                    call.run();
                } else {
                    mainHandler().post(call);
                }
                break;
            case BACKGROUND:
                if (onMain) {
                    pool.execute(call);
                } else {
                    call.run();
                }
                break;
            case ASYNC:
                pool.execute(call);
                break;
            default:
                call.run();
        }
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void invoke(Subscriber subscriber, Object instance, WDMessage message) {
        Class<?>[] types = subscriber.getParamTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isInstance(message) ? message : message.getValue();
        }
        try {
            Method method = findMethod(subscriber.getTarget(), subscriber.getMethod(), types);
            method.setAccessible(true);
            method.invoke(instance, args);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber failed: " + subscriber, e.getCause());
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "can't call subscriber: " + subscriber, e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
