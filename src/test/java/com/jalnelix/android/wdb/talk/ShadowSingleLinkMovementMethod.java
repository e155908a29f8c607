package com.jalnelix.android.wdb.talk;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test host only: Robolectric's own shadow gives a new LinkMovementMethod on every getInstance(),
 * where the platform keeps one. ConversationTextView sets the movement method from setText, which
 * on the platform happens once; with a new instance each time it recurses without end.
 */
@Implements(LinkMovementMethod.class)
public class ShadowSingleLinkMovementMethod {
    private static MovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkMovementMethod();
        }
        return instance;
    }
}
