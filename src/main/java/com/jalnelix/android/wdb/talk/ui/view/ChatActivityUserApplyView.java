/*
 * A dismissible banner listing who has applied to the activity. The constructor inflates the
 * layout and sets up a close icon that hides the whole banner. setActivityUserInfoBean first hides
 * all three avatars, then shows one avatar per image URL up to three and sets the title. It also
 * wires the banner click to log an event and open the activity's detail URL.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;

import java.util.List;

public class ChatActivityUserApplyView extends FrameLayout {

    View applyLayout;

    WDImageView avatar1;
    WDImageView avatar2;
    WDImageView avatar3;
    TextView applyNumText;
    VIcon closeIcon;

    public ChatActivityUserApplyView(Context context) {
        this(context, null);
    }

    public ChatActivityUserApplyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatActivityUserApplyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View rootView = inflate(getContext(), R.layout.wdb_talk_user_apply, this);
        applyLayout = rootView.findViewById(R.id.layout_to_user_apply);
        avatar1 = rootView.findViewById(R.id.iv_avatar_1);
        avatar2 = rootView.findViewById(R.id.iv_avatar_2);
        avatar3 = rootView.findViewById(R.id.iv_avatar_3);
        applyNumText = rootView.findViewById(R.id.tv_user_apply_num);
        closeIcon = rootView.findViewById(R.id.iv_close);
        // The close icon's glyph and colour are set in code. Clicking it sets this whole view
        // GONE, and nothing in this class makes it visible again.
        closeIcon.setIconData("&#xe738;");
        closeIcon.setColor(R.color.wdb_talk_999);
        closeIcon.setOnClickListener(v -> setVisibility(GONE));
    }

    public void setActivityUserInfoBean(final GroupExtraInfoBean groupInfo) {
        // The avatars are reset on every call, so a shorter list, a null list or a null bean never
        // leaves earlier avatars showing.
        avatar1.setVisibility(GONE);
        avatar2.setVisibility(GONE);
        avatar3.setVisibility(GONE);
        if (groupInfo != null) {
            if (groupInfo.activityInfo != null) {
                // The click target is set only when activityInfo exists, and cleared otherwise.
                // detailUrl is read from groupInfo at click time.
                applyLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.trackClickEvent("handleApply");
                        Nav.from(AppUtil.getAppContext()).toUri(groupInfo.activityInfo.detailUrl);
                    }
                });
            } else {
                applyLayout.setOnClickListener(null);
            }
            // When activityUserInfo is null, the title text keeps its earlier value, while the
            // avatars stay hidden from the reset above.
            if (groupInfo.activityUserInfo != null) {
                applyNumText.setText(groupInfo.activityUserInfo.title);
                List<String> imgList = groupInfo.activityUserInfo.imgList;
                if (imgList != null && imgList.size() > 0) {
                    // Avatars fill in order, one per image; a longer list shows its first three.
                    switch (imgList.size()) {
                        case 1: {
                            avatar1.setVisibility(VISIBLE);
                            avatar1.load(imgList.get(0));
                            break;
                        }
                        case 2: {
                            avatar1.setVisibility(VISIBLE);
                            avatar2.setVisibility(VISIBLE);
                            avatar1.load(imgList.get(0));
                            avatar2.load(imgList.get(1));
                            break;
                        }
                        case 3:
                        default: {
                            avatar1.setVisibility(VISIBLE);
                            avatar2.setVisibility(VISIBLE);
                            avatar3.setVisibility(VISIBLE);
                            avatar1.load(imgList.get(0));
                            avatar2.load(imgList.get(1));
                            avatar3.load(imgList.get(2));
                            break;
                        }
                    }
                }
            }
        }
    }
}
