/*
 * Shows an in-app notice bar at the top of the resumed activity's content view, fills it from a
 * MessageBean, and removes it after a timeout, on a swipe or on a tap. show attaches the bar only
 * when the bean asks for it, then plays vibration and sound at most once per two seconds across
 * all bars. Attaching sizes the bar to its parent's layout type, lifts it above its siblings and
 * posts its removal. Touch handling tells a sideways or upward swipe from a tap that opens the
 * bean's intent.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.accessibility.AccessibilityEventCompat;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.MediaUtil;
import com.jalnelix.android.wdb.talk.util.TimeFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class MessageBar extends FrameLayout implements View.OnTouchListener {

    /**
     * Static, so the two-second limit on vibration and sound is shared by every bar in the
     * process; starting at 0 lets the first call through.
     */
    private static long lastShowTime;
    private MessageBean message;

    /**
     * Gesture coordinates kept between touch events; the deltas are set on move and read on up.
     */
    int downX = 0;
    int downY = 0;
    int deltaX = 0;
    int deltaY = 0;

    public MessageBar(Context context) {
        super(context);
    }

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static MessageBar from(Context context) {
        return new MessageBar(context);
    }

    /**
     * A null argument is ignored, so an earlier message stays; show reads fields of message and
     * needs one to have been set.
     */
    public MessageBar setMessage(MessageBean message) {
        if (message != null) {
            this.message = message;
        }
        return this;
    }


    public void dismiss() {
        removeSelf();
    }

    /**
     * Clearing animation first keeps a running animation from holding the view; a bar with no
     * parent is left as is.
     */
    private void removeSelf() {
        clearAnimation();
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void show(@NonNull Activity activity) {
        ViewGroup parent = activity.findViewById(android.R.id.content);

        // With showNotify false nothing is added to the screen, but the vibration and sound below
        // can still play.
        if (message.showNotify) {
            Application applicationContext = TalkInitializer.INSTANCE.getApplicationContext();
            // The application context comes from TalkInitializer; if it is not ready, the whole
            // call returns with no bar, vibration or sound.
            if (applicationContext == null) return;
            //  add the bar on the top of the page
            ViewGroup.MarginLayoutParams lp = inflateNotify(applicationContext, activity, parent);
            attachToGroup(lp, parent);
        }
        //防止在短时间内重复弹，频繁震动
        if (Math.abs(System.currentTimeMillis() - lastShowTime) < 2000) {
            return;
        }
        if (message.vibrator) {
            // vibrate(100) asks for a 100 ms vibration.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
        }
        if (message.sound != null) {
            MediaUtil.getInstance().play(message.sound, activity.getApplicationContext());
        }
        // The timestamp is updated only when vibration and sound were allowed, so suppressed calls
        // do not extend the limit.
        lastShowTime = System.currentTimeMillis();
    }

    private MarginLayoutParams inflateNotify(@NonNull Context context, @NonNull Activity activity, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true puts the layout inside this bar, so notifyView is the
        // bar itself and lookups run over its children.
        View notifyView = inflater.inflate(R.layout.wdb_talk_top_inner_notify, this, true);
        bindContent(context, activity, notifyView);
        // The bar spans the parent's width and takes the height of its content.
        return buildLayoutParams(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void bindContent(@NonNull Context context, @NonNull Activity activity, View view) {
        TextView titleView = view.findViewById(R.id.txt_title);
        TextView contentView = view.findViewById(R.id.txt_content);
        TextView timeView = view.findViewById(R.id.txt_time);
        TextView atView = view.findViewById(R.id.txt_at);
        WdImageView avatorView = view.findViewById(R.id.img_avator);
        if (!TextUtils.isEmpty(message.title)) {
            titleView.setText(message.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message.content)) {
            contentView.setText(message.content);
        } else {
            contentView.setVisibility(View.GONE);
        }
        // A time that is not positive hides the view.
        if (message.time <= 0) {
            timeView.setVisibility(View.GONE);
        } else {
            // The relative text is computed once, from the current time at binding, and does not
            // update while the bar is shown.
            timeView.setText(TimeFormatter.formatRelativeTime(System.currentTimeMillis(), message.time));
        }
        if (!TextUtils.isEmpty(message.image)) {
            avatorView.load(message.image);
        } else {
            avatorView.setVisibility(View.GONE);
        }
        // imMessage only toggles the visibility of the txt_at view; its text comes from the
        // layout.
        if (message.imMessage) {
            atView.setVisibility(View.VISIBLE);
        } else {
            atView.setVisibility(View.GONE);
        }

        // Pads the header for the status bar; this matters because the bar is placed at the very
        // top of the content view.
        InsetsPaddingHelper.forView(view.findViewById(R.id.ly_header));
    }


    /**
     * Given a 'parent' view, build a layout params
     */
    private static ViewGroup.MarginLayoutParams buildLayoutParams(@NonNull ViewGroup parent, int width,
                                                                  int height) {
        // The content view must be one of these three layouts; any other parent throws and the bar
        // is not shown.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.TOP;
            return lp;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            return lp;
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.gravity = Gravity.TOP;
            return lp;
        } else {
            throw new IllegalStateException(
                    "Requires FrameLayout or RelativeLayout for the parent of Snackbar");
        }
    }

    private void attachToGroup(@NonNull MarginLayoutParams lp, @NonNull final ViewGroup parent) {
        // A view can have only one parent, so it is removed first in case this bar was already
        // added here.
        parent.removeView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Takes the highest elevation among the current children, so later elevation-based
            // drawing order cannot put a sibling above the bar.
            for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                View child = parent.getChildAt(i);
                float elevation = child.getElevation();
                if (elevation > this.getElevation()) {
                    this.setElevation(elevation);
                }
            }
        }
        parent.addView(this, lp);
        this.setOnTouchListener(this);
        // Moves the bar to the last child slot so it draws over the page; older versions below
        // also need an explicit relayout and redraw.
        this.bringToFront();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            parent.requestLayout();
            parent.invalidate();
        }
        // send AccessibilityEvent so the a11y framework knows the content has been changed
        sendAccessibilityEvent(this);

        // Every attach posts its own removal, three seconds later.
        scheduleDismiss();
    }

    private void scheduleDismiss() {
        // The delayed removal is posted on this view, so it runs on the main thread; if the bar is
        // already gone it just finds no parent.
        postDelayed(this::dismissNow, 3000);
    }

    private void dismissNow() {
        this.dismiss();
    }

    /**
     * @see View#sendAccessibilityEventUnchecked(AccessibilityEvent)
     */
    private void sendAccessibilityEvent(final View view) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        AccessibilityEventCompat.asRecord(event).setSource(view);
        try {
            view.sendAccessibilityEventUnchecked(event);
        } catch (IllegalStateException e) {
            // Accessibility is off
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning true on down is what lets this listener receive the move and up events of the
        // same gesture.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int upX = (int) ev.getX();
                int upY = (int) ev.getY();
                deltaX = Math.abs(upX - downX);
                // deltaY keeps its sign, so an upward move is negative; deltaX is a distance
                // either way.
                deltaY = upY - downY;
                break;
            case MotionEvent.ACTION_UP:
                // Down coordinates are overwritten with the up position, and the tap test below
                // uses it.
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // Example: down at y = 100 and a move to y = -60 gives deltaY = -160, which
                // dismisses; a drift of 40 px does not. Thresholds are in pixels.
                if (deltaX > 150 || deltaY < -150) {
                    dismiss();
                } else if (downY <= this.getHeight() && message.clickIntent != null) {
                    this.getContext().startActivity(message.clickIntent);
                    dismiss();
                }
                return true;
        }
        return false;
    }

}
