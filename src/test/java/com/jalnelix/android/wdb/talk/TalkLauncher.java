/*
 * Starts the app under Robolectric on a fixed 360x720dp xhdpi screen with native graphics, prints
 * its start-up state, then opens one screen chosen by system properties and dumps it. talk.route
 * goes through RouteUtils and takes the activity the router started; otherwise talk.activity names
 * the class and talk.extras adds string extras. talk.spaceGroup is added in either case. The
 * activity is then set up and settled, its visible texts are printed, and its decor view is drawn
 * into a PNG.
 */
package com.jalnelix.android.wdb.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.talk.util.UserInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import standin.SpaceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program under Robolectric (README: "Start"): the Application, then one screen, whose
 * texts are printed and whose picture is written to target/screen.png. Not part of the test run.
 * -Dtalk.activity=class name (default RecentListActivity), -Dtalk.route=a route URL such as
 * app://wdb/talk_chat?spaceId=10086&groupId=g101 (opened through the router instead),
 * -Dtalk.extras=key=value,key=value (intent extras), -Dtalk.spaceGroup=JSON (the share screen's card).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class TalkLauncher {

    @Test
    public void launch() throws Exception {
        // 1.5 s gives the link and the config time to come up before the state is printed.
        TalkTestSupport.settle(1500);
        System.out.println("== started " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("link up: " + SpaceServer.get().isLinkUp() + ", bound to the logged-in user "
                + UserInfoHelper.Companion.getUserId());
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Only the first action of each receiver's filter is printed.
            System.out.println("receiver: " + wrapper.getIntentFilter().getAction(0));
        }
        System.out.println("history limits: " + TalkConfigLoader.historyPageLimit + "/" + TalkConfigLoader.historyAllLimit
                + ", chat UI listener: " + TalkConfigLoader.listener.getClass().getSimpleName());

        Intent intent;
        String route = System.getProperty("talk.route");
        if (route != null && !route.isEmpty()) {
            // Robolectric records the router's startActivity instead of launching it, so the
            // intent is fetched and the activity is built by hand below.
            RouteUtils.route(RuntimeEnvironment.getApplication(), route);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                System.out.println("the router opened no screen for " + route);
                return;
            }
        } else {
            String name = System.getProperty("talk.activity", "com.jalnelix.android.wdb.talk.recent.RecentListActivity");
            Class<?> screen;
            try {
                screen = Class.forName(name);
            } catch (ClassNotFoundException e) {
                // An unknown class ends the run quietly after start-up instead of failing it.
                System.out.println(name + " is not in this build (see README); the Application alone was started.");
                return;
            }
            intent = new Intent(RuntimeEnvironment.getApplication(), screen);
            String extras = System.getProperty("talk.extras", "");
            // With the default empty string, split yields one empty entry with no '=', which is
            // skipped; for a=b=c only the first '=' splits, giving key a and value b=c.
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                // eq > 0 also drops pairs with an empty key, such as =x.
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        String spaceGroup = System.getProperty("talk.spaceGroup");
        // Added after either path, so a routed screen can receive a card too.
        if (spaceGroup != null) {
            intent.putExtra("spaceGroup", spaceGroup);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // 2.5 s gives the screen time for its own loading before it is read.
        TalkTestSupport.settle(2500);

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen.getSimpleName() + " shows:");
        for (String text : TalkTestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // createBitmap throws on a zero width or height, as for a decor view that was never laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which must already contain target.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }
}
