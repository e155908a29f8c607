package com.jalnelix.android.messager.core;

/**
 * Stand-in for the platform event bus's message (not served by any registry): the event name and
 * the posted value.
 */
public class WDMessage {
    private final String event;
    private final Object value;

    public WDMessage(String event, Object value) {
        this.event = event;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "WDMessage{" + event + ", " + value + "}";
    }
}
