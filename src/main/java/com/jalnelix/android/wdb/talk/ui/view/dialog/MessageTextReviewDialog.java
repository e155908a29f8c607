/*
 * Undimmed preview of a message's text that closes on a tap on the root, the text or the scroll
 * view. Before the text is set, its laid-out height is measured, and the head view is shown only
 * when that height exceeds the screen budget. setText must be called before the view is created.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.view.ConversationTextView;
import com.jalnelix.android.wdb.talk.util.TalkUtils;

public class MessageTextReviewDialog extends TBaseDialog implements View.OnClickListener {
    ConversationTextView textView;

    ScrollView scrollView;

    View headView;

    String text;

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.widthRatio = 1;
        this.heightRatio = 1;
        this.dimBehind = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_message_content_review, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scrollView);
        textView = view.findViewById(R.id.tv_message_content);
        headView = view.findViewById(R.id.view_head);
        // Must run after textView is found, since the measurement uses its paint for font and text
        // size.
        headView.setVisibility(isTextOverflowing(text) ? View.VISIBLE : View.GONE);
        textView.setText(text);
        view.setOnClickListener(this);
        textView.setOnClickListener(this);
        scrollView.setOnClickListener(this);
    }

    // Measures the laid-out text height against the available screen height
    private boolean isTextOverflowing(String text) {
        // Example: a 1080 px wide, 2340 px tall screen at density 3 gives a width of 1080 - 2 ×
        // 108 = 864 px and a height budget of 2340 - 264 = 2076 px. Text that lays out 2100 px
        // tall counts as overflowing.
        int maxWidth = TalkUtils.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 36) * 2;
        int sHeight = TalkUtils.getScreenHeight(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 88);
        // Spacing multiplier 1, extra spacing 0 and no font padding, so the height reflects only
        // the wrapped lines themselves.
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), maxWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        int height = layout.getHeight();
        LogUtil.getLogger().d("sHeight" + sHeight + "---height"+height);
        return height > sHeight;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
