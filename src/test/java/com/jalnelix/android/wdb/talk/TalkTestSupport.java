/*
 * Base class for the Robolectric tests: it resets the shared server before each test, tracks the
 * chat pages opened through openChat and destroys them afterwards. Background work runs on real
 * threads while the main looper is paused, so settle alternates real sleeps with advancing the
 * main looper, and waitUntil repeats that until a condition holds. The message and row helpers
 * read TalkChatActivity's list through WdRecyclerView's inner RecyclerView and MessageAdapter,
 * adding the header count to adapter positions.
 */
package com.jalnelix.android.wdb.talk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.talk.adapter.MessageAdapter;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.SpaceServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts from the server stand-in's seed, with the Application started as the program
 * does (TalkApplication from the manifest), and closes the chat pages it opened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TalkTestSupport {
    /**
     * Every test instance gets the same singleton; the reset in startFromSeed is what keeps tests
     * apart.
     */
    protected final SpaceServer server = SpaceServer.get();
    /**
     * Chat controllers opened through openChat, destroyed in closePages unless a test already
     * destroyed them.
     */
    private final List<ActivityController<TalkChatActivity>> opened = new ArrayList<>();

    @Before
    public void startFromSeed() {
        server.reset();
        // 300 ms gives the reset time to settle before the test acts.
        settle(300);
    }

    @After
    public void closePages() {
        for (ActivityController<TalkChatActivity> controller : opened) {
            // A test may destroy a page itself, so already destroyed pages are not driven through
            // the lifecycle again.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        settle(100);
    }

    /** Lets the link thread, the server's answers and the main thread's queued work run. */
    protected static void settle(long millis) {
        // Runs in 20 ms steps: each sleeps 20 ms of wall time so other threads can run, then runs
        // main-looper tasks due within 20 ms; settle(500) makes 25 steps, a value under 20 still
        // makes one step, and 0 makes none.
        for (long waited = 0; waited < millis; waited += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        // 750 checks with a 20 ms settle between them give about 15 s before failing; the
        // condition is checked before the first settle, so one that already holds returns at once.
        for (int i = 0; i < 750; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            settle(20);
        }
        fail("timed out waiting until " + what);
    }

    protected ActivityController<TalkChatActivity> openChat(Intent intent) {
        ActivityController<TalkChatActivity> controller = Robolectric.buildActivity(TalkChatActivity.class, intent).setup();
        opened.add(controller);
        // The page counts as shown once messages are listed or, for an empty group, once the title
        // bar has text.
        waitUntil("the first page shows", () -> !messages(controller.get()).isEmpty() || isLoaded(controller.get()));
        return controller;
    }

    protected ActivityController<TalkChatActivity> openChat(String groupId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkChatActivity.class);
        // The spaceId is the same one the tests create groups in.
        intent.putExtra("spaceId", "10086");
        intent.putExtra("groupId", groupId);
        return openChat(intent);
    }

    private static boolean isLoaded(TalkChatActivity activity) {
        return activity.findViewById(R.id.chatTitleBar) != null && !title(activity).isEmpty();
    }

    protected static MessageAdapter adapter(TalkChatActivity activity) {
        WdRecyclerView list = activity.findViewById(R.id.recyclerView);
        return (MessageAdapter) list.getContentView().getAdapter();
    }

    protected static List<Message> messages(TalkChatActivity activity) {
        WdRecyclerView list = activity.findViewById(R.id.recyclerView);
        // Before the list or its adapter exists, this returns an empty list instead of failing,
        // which openChat's wait relies on.
        return list == null || list.getContentView().getAdapter() == null ? new ArrayList<>() : adapter(activity).getData();
    }

    protected static Message last(TalkChatActivity activity) {
        List<Message> messages = messages(activity);
        // Throws when the list is empty.
        return messages.get(messages.size() - 1);
    }

    /** The index of the newest message with this text, or -1. */
    protected static int indexOf(TalkChatActivity activity, String data) {
        List<Message> messages = messages(activity);
        // Scans from the end, so the newest match wins.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (data.equals(messages.get(i).getMessageData())) {
                return i;
            }
        }
        return -1;
    }

    /** The message's row, scrolled to. */
    protected static View row(TalkChatActivity activity, int index) {
        RecyclerView list = ((WdRecyclerView) activity.findViewById(R.id.recyclerView)).getContentView();
        // Adapter positions count header rows first, so message index 0 is at position
        // getHeaderLayoutCount().
        int position = adapter(activity).getHeaderLayoutCount() + index;
        // The scroll is repeated on each check because the list may change while messages load.
        waitUntil("row " + index + " shows", () -> {
            list.scrollToPosition(position);
            settle(100);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static View lastRow(TalkChatActivity activity) {
        return row(activity, messages(activity).size() - 1);
    }

    protected static String title(TalkChatActivity activity) {
        List<String> texts = new ArrayList<>();
        // Joins the title bar's visible texts with no separator; the result is empty when the bar
        // is missing.
        collectTexts(activity.findViewById(R.id.chatTitleBar), texts);
        return String.join("", texts);
    }

    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree; the
        // visibility of ancestors above the start view is not checked.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and texts are collected depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
