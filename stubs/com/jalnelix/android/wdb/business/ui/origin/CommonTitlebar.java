package com.jalnelix.android.wdb.business.ui.origin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the host app's title bar (not served by any registry): a back button on the left,
 * a centred one-line title, and rows of widgets on the left (after the back button) and on the
 * right that the code adds. Back calls the OnBackClickListener, or without one the activity's
 * onBackPressed(). In a layout, android:text gives the title.
 */
public class CommonTitlebar extends RelativeLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public enum Position {
        Left, Right
    }

    public interface OnBackClickListener {
        void onBackClick(View v);
    }

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView titleView;
    private OnBackClickListener backClickListener;

    public CommonTitlebar(Context context) {
        super(context);
        init(context, null);
    }

    public CommonTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonTitlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        addView(leftLayout, leftParams);

        ImageView backView = new ImageView(context);
        backView.setImageDrawable(backArrow());
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });
        leftLayout.addView(backView, new LinearLayout.LayoutParams(dp(44), dp(44)));

        titleView = new TextView(context);
        titleView.setTextColor(0xFF222222);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.leftMargin = dp(88);
        titleParams.rightMargin = dp(88);
        addView(titleView, titleParams);

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        addView(rightLayout, rightParams);

        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            titleView.setText(textRes != 0 ? context.getText(textRes) : attrs.getAttributeValue(ANDROID_NS, "text"));
        }
    }

    public TextView getCommonTitle() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleBarBg(int color) {
        setBackgroundColor(color);
    }

    public ViewGroup getRightLayout() {
        return rightLayout;
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.backClickListener = listener;
    }

    public void addTextWidget(Position position, String text, OnClickListener listener) {
        TextView widget = new TextView(getContext());
        widget.setText(text);
        widget.setTextColor(0xFF222222);
        widget.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        widget.setGravity(Gravity.CENTER);
        widget.setPadding(dp(10), 0, dp(10), 0);
        widget.setOnClickListener(listener);
        layoutOf(position).addView(widget, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addImageWidget(Position position, int drawableRes, OnClickListener listener) {
        ImageView widget = new ImageView(getContext());
        widget.setImageResource(drawableRes);
        widget.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        widget.setPadding(dp(10), dp(10), dp(10), dp(10));
        widget.setOnClickListener(listener);
        layoutOf(position).addView(widget, new LinearLayout.LayoutParams(dp(44), dp(44)));
    }

    private ViewGroup layoutOf(Position position) {
        return position == Position.Left ? leftLayout : rightLayout;
    }

    private void onBack(View v) {
        if (backClickListener != null) {
            backClickListener.onBackClick(v);
            return;
        }
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

    /** A "<" chevron, drawn on a 24x24 grid. */
    private ShapeDrawable backArrow() {
        Path path = new Path();
        path.moveTo(15f, 5f);
        path.lineTo(8f, 12f);
        path.lineTo(15f, 19f);
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 24f, 24f));
        arrow.getPaint().setColor(0xFF222222);
        arrow.getPaint().setStyle(Paint.Style.STROKE);
        arrow.getPaint().setStrokeWidth(2f);
        arrow.getPaint().setAntiAlias(true);
        arrow.setIntrinsicWidth(dp(24));
        arrow.setIntrinsicHeight(dp(24));
        return arrow;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
