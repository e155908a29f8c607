/*
 * Checks the state TalkApplication leaves after start-up, and one rule of
 * TalkConfigLoader.loadConfig. The second test changes the config section in Settings and restores
 * it in finally, so later tests see the seed's value again.
 */
package com.jalnelix.android.wdb.talk;

import android.content.Intent;

import com.jalnelix.android.wdb.talk.ui.view.TalkDefaultView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import standin.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends TalkTestSupport {

    private static final String REMIND = "com.jalnelix.android.wdb.talk.remind.msg";

    @Test
    public void startBindsTheLinkRegistersTheNotifierAndLoadsConfig() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A receiver for the app's remind action is already registered before the test does
        // anything.
        assertTrue(app.getRegisteredReceivers().stream().anyMatch(r -> r.getIntentFilter().hasAction(REMIND)));
        assertTrue(TalkConfigLoader.listener instanceof TalkDefaultView);
        assertEquals(20, TalkConfigLoader.historyPageLimit);
        assertEquals(300, TalkConfigLoader.historyAllLimit);

        // a message in one of my groups that I don't have open reaches me, as the bound user
        server.postText("g101", "u2003", "有人在吗");
        // The reminder goes out as a global broadcast whose info bundle carries the message body.
        waitUntil("the reminder is broadcast", () -> app.getBroadcastIntents().stream()
                .anyMatch(i -> REMIND.equals(i.getAction()) && "有人在吗".equals(i.getBundleExtra("info").getString("msgBody"))));
    }

    @Test
    public void aZeroLimitKeepsTheCurrentPair() {
        // Values other than 20 and 300 make it visible whether loadConfig overwrote them.
        TalkConfigLoader.historyPageLimit = 30;
        TalkConfigLoader.historyAllLimit = 500;
        // With historyAllLimit 0 in the config, loadConfig keeps both current limits, not only the
        // one that is zero.
        Settings.section("config").getJSONObject("TalkConfig").put("historyAllLimit", 0);
        try {
            TalkConfigLoader.loadConfig();
        } finally {
            // Restoring in finally puts the shared config back to 300 even if loadConfig throws.
            Settings.section("config").getJSONObject("TalkConfig").put("historyAllLimit", 300);
        }
        assertEquals(30, TalkConfigLoader.historyPageLimit);
        assertEquals(500, TalkConfigLoader.historyAllLimit);
    }
}
