package com.jalnelix.android.lib.adaptee;

/**
 * Stand-in for the platform JSON converter abstraction (not served by any registry).
 */
public interface JSONConverter {
    /** The JSON text as an object of the class, or null when the text can't be parsed. */
    <T> T parseToObject(Class<T> clazz, String json);
}
