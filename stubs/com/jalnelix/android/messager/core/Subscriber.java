package com.jalnelix.android.messager.core;

import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.Arrays;
import java.util.Objects;

/**
 * Stand-in for the platform event bus's subscriber entry (not served by any registry): which
 * method of which class receives which event, in which thread mode. Equal entries describe the
 * same method and event.
 */
public class Subscriber {
    private final Class<?> target;
    private String method;
    private Class<?>[] paramTypes = new Class<?>[0];
    private String event;
    private ThreadMode threadMode = ThreadMode.POST;

    private Subscriber(Class<?> target) {
        this.target = target;
    }

    public static Subscriber create(Class<?> target) {
        return new Subscriber(target);
    }

    public Subscriber setMethodSubscriber(String method, Class<?>[] paramTypes, String event, ThreadMode threadMode) {
        this.method = method;
        this.paramTypes = paramTypes != null ? paramTypes.clone() : new Class<?>[0];
        this.event = event;
        this.threadMode = threadMode != null ? threadMode : ThreadMode.POST;
        return this;
    }

    public Class<?> getTarget() {
        return target;
    }

    public String getMethod() {
        return method;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes.clone();
    }

    public ThreadMode getThreadMode() {
        return threadMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subscriber)) {
            return false;
        }
        Subscriber other = (Subscriber) o;
        return target == other.target && Objects.equals(method, other.method)
                && Arrays.equals(paramTypes, other.paramTypes) && Objects.equals(event, other.event)
                && threadMode == other.threadMode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(target, method, Arrays.hashCode(paramTypes), event, threadMode);
    }

    @Override
    public String toString() {
        return target.getName() + "." + method + " <- " + event + " (" + threadMode + ")";
    }
}
