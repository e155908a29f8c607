/*
 * Marker interface with no members.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.listener;

public interface EmotionMarker {
}
