/*
 * An expandable chat-page activity card. Its constructor inflates the layout, caches the child
 * views and wires the group-notice text as an expand/collapse toggle. setGroupExtraInfo fills the
 * name, status line, per-person cost, start time, address and description from an
 * ActivityInfoBean, hiding each label whose value is missing. It also attaches a see-more click
 * that logs an event and navigates to detailUrl, then forces the card expanded. setExpanded is the
 * single place that updates the arrow, the toggle text and the more-info visibility, and it
 * notifies the optional ChangeListener.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天页顶部活动信息卡 view
 */
public class ChatActivityInfoView extends FrameLayout {

    TextView nameText;
    View statusView;
    TextView statusText;

    TextView perCostText;
    TextView startTimeText;
    TextView addressText;
    TextView extraInfoText;
    TextView groupNoticeText;
    LinearLayoutCompat seeMoreLayout;

    View moreInfoLayout;

    /**
     * This starts true, matching the state that setGroupExtraInfo applies. The notice click flips
     * it, and setExpanded stores it again.
     */
    private boolean expanded = true;

    ChangeListener changeListener;

    public ChatActivityInfoView(Context context) {
        this(context, null);
    }

    public ChatActivityInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatActivityInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.wdb_talk_common_ac_msg, this);
        nameText = rootView.findViewById(R.id.tv_ac_name);
        statusView = rootView.findViewById(R.id.view_ac_status);
        statusText = rootView.findViewById(R.id.tv_ac_status_text);
        perCostText = rootView.findViewById(R.id.tv_ac_per_cost_text);
        startTimeText = rootView.findViewById(R.id.tv_ac_start_time_text);
        addressText = rootView.findViewById(R.id.tv_ac_address_text);
        extraInfoText = rootView.findViewById(R.id.tv_ac_extra_info_text);
        groupNoticeText = rootView.findViewById(R.id.tv_group_notice);
        seeMoreLayout = rootView.findViewById(R.id.layout_ac_see_more);
        moreInfoLayout = rootView.findViewById(R.id.layout_more_info);
        groupNoticeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped and then applied through setExpanded, so the icon, text,
                // visibility and listener are all updated in one place.
                expanded = !expanded;
                setExpanded(expanded);
            }
        });
    }

    public void setGroupExtraInfo(final GroupExtraInfoBean.ActivityInfoBean activityInfoBean) {
        if (activityInfoBean != null) {
            nameText.setText(activityInfoBean.name);
            // stat picks the status dot and text. 0 and 3 use gray, 1 uses green with the
            // remaining count, and 2 uses red with a full notice. Any other value leaves the
            // previous status on screen.
            switch (activityInfoBean.stat) {
                case 0:
                    statusView.setBackground(getContext().getDrawable(R.drawable.wdb_talk_ac_status_gray_circle_bg));
                    statusText.setText("活动已解散");
                    break;
                case 1:
                    statusView.setBackground(getContext().getDrawable(R.drawable.wdb_talk_ac_status_green_circle_bg));
                    // The remaining count is userThreshold minus joinCount, so joinCount 3 and
                    // userThreshold 8 give '3人已入局，还缺5人'. The span runs from just after 缺 up to the
                    // last 人, which colours only the '5'.
                    String joinedText = String.format("%s人已入局，还缺%s人", activityInfoBean.joinCount, activityInfoBean.userThreshold - activityInfoBean.joinCount);
                    SpannableString joinedSpan = new SpannableString(joinedText);
                    joinedSpan.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#ff1f50")),
                            joinedText.indexOf("缺") + 1,
                            joinedText.lastIndexOf("人"),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    statusText.setText(joinedSpan);
                    break;
                case 2:
                    statusView.setBackground(getContext().getDrawable(R.drawable.wdb_talk_ac_status_red_circle_bg));
                    statusText.setText(String.format("%s人已入局，已满员", activityInfoBean.userThreshold));
                    break;
                case 3:
                    statusView.setBackground(getContext().getDrawable(R.drawable.wdb_talk_ac_status_gray_circle_bg));
                    statusText.setText("活动已过期");
                    break;
            }

            // The label lookups here go through getRootView(), the top view of the attached
            // hierarchy, rather than through this card. A price of 0 is shown, and only negative
            // prices hide the label.
            if (activityInfoBean.price < 0) {
                getRootView().findViewById(R.id.tv_ac_per_cost).setVisibility(INVISIBLE);
            } else {
                getRootView().findViewById(R.id.tv_ac_per_cost).setVisibility(VISIBLE);
                perCostText.setText("￥" + NumberParser.parseDivision(activityInfoBean.price,100) + "元/人");
            }
            // A startTime of 0 or less hides the label. Otherwise it is formatted as epoch
            // milliseconds, and the yyyy年 prefix is added only when its year differs from the
            // current one.
            if (activityInfoBean.startTime <= 0) {
                getRootView().findViewById(R.id.tv_ac_start_time).setVisibility(INVISIBLE);
            } else {
                getRootView().findViewById(R.id.tv_ac_start_time).setVisibility(VISIBLE);
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");
                SimpleDateFormat timeFormat = new SimpleDateFormat("MM月dd日 E HH:mm");
                Date startTime = new Date(activityInfoBean.startTime);
                StringBuilder contentText = new StringBuilder();
                String yearString = yearFormat.format(startTime);
                if (!yearString.startsWith(Calendar.getInstance().get(Calendar.YEAR)+"")) {
                    contentText.append(yearString);
                }
                contentText.append(timeFormat.format(startTime));
                startTimeText.setText(contentText);
            }
            if (TextUtils.isEmpty(activityInfoBean.location)) {
                getRootView().findViewById(R.id.tv_ac_address).setVisibility(INVISIBLE);
            } else {
                getRootView().findViewById(R.id.tv_ac_address).setVisibility(VISIBLE);
                addressText.setText(activityInfoBean.location);
            }
            if (TextUtils.isEmpty(activityInfoBean.description)) {
                getRootView().findViewById(R.id.tv_ac_extra_info).setVisibility(INVISIBLE);
            } else {
                getRootView().findViewById(R.id.tv_ac_extra_info).setVisibility(VISIBLE);
                extraInfoText.setText(activityInfoBean.description);
            }
            // The listener captures this bean, so each bind replaces it with a click tied to the
            // latest detailUrl. Navigation starts from the application context.
            seeMoreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.trackClickEvent("lookDetail");
                    Nav.from(AppUtil.getAppContext()).toUri(activityInfoBean.detailUrl);
                }
            });
            // Every non-null bind resets the card to expanded and fires the listener with true.
            setExpanded(true);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // If groupNoticeText is missing, only the flag is stored: nothing is redrawn and the
        // listener is not called.
        if (groupNoticeText != null && getContext() != null) {
            // Expanded shows the up arrow with '收起', and collapsed shows the down arrow with '展开'.
            // The arrow sits at the right with 3dp padding.
            groupNoticeText.setCompoundDrawablesWithIntrinsicBounds(null,null,getContext().getResources().getDrawable(expanded?R.drawable.wdb_talk_ic_group_notice_arrow_up:R.drawable.wdb_talk_ic_group_notice_arrow_down),null);
            groupNoticeText.setCompoundDrawablePadding(AppUtil.DensityUtil.dip2px(getContext(),3));
            groupNoticeText.setText(expanded? "收起" : "展开");
            // GONE takes the more-info block out of the layout so the card shrinks. The listener
            // is told after the views change.
            moreInfoLayout.setVisibility(expanded?VISIBLE:GONE);
            if (changeListener != null) {
                changeListener.onExpandChanged(expanded);
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * This is a package-private callback. setChangeListener holds one listener at a time, and null
     * removes it.
     */
    interface ChangeListener{
        void onExpandChanged(boolean expanded);
    }
}
