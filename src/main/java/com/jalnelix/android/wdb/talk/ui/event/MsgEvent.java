/*
 * Callbacks for taps and long presses on a message's body, avatar and error view; the two
 * long-press callbacks return a boolean.
 */
package com.jalnelix.android.wdb.talk.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface MsgEvent {

    void onClick(Context context, Bundle message);

    void onHeadClick(Context context, View view, Bundle message);

    boolean onHeadLongClick(Context context, View view, Bundle message);

    boolean onLongClick(Context context, View view, Bundle message);

    void onErrorClick(Context context, View view, Bundle message);

}
