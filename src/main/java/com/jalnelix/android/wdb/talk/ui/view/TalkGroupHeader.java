/*
 * Builds its views once in the constructor by inflating the header layout into itself. The cards
 * row gets a horizontal linear layout and its own adapter. setData fills everything from one
 * RelationInfoRes and can be called again, because each call sets the texts, the cards row's
 * visibility and the settings entry afresh. The settings address is read from the config center
 * under talkGroupPlaceSetting on every call.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.adapter.TalkGroupExtendAdapter;
import com.jalnelix.android.wdb.talk.thor.bean.RelationInfoRes;
import com.qualator.configcenter.ConfigCenter;

/**
 * Header of the space's group list: the space's name, its group count, a row of extension cards
 * (spaceExtendVo) and, for the space's owner, a settings entry.
 */
public class TalkGroupHeader extends FrameLayout {

    TextView spaceNameText;
    TextView groupCountText;
    RecyclerView extendList;
    TextView settingText;
    TalkGroupExtendAdapter extendAdapter;

    public TalkGroupHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Full parent width and content height, so the header spans its row in the list.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflating with this view as root attaches the layout's views to the header, so rootView
        // is the header itself.
        View rootView = inflate(getContext(), R.layout.wdb_talk_talk_group_head, this);
        spaceNameText = rootView.findViewById(R.id.tv_group_name);
        groupCountText = rootView.findViewById(R.id.tv_count);
        extendList = rootView.findViewById(R.id.recycler_view);
        settingText = rootView.findViewById(R.id.tv_more);

        extendAdapter = new TalkGroupExtendAdapter();
        extendList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        extendList.setAdapter(extendAdapter);
    }

    public void setData(final RelationInfoRes relationInfoRes) {
        spaceNameText.setText(relationInfoRes.spaceName);
        // The count is joined to the suffix, so a count of 3 gives 3个群聊.
        groupCountText.setText(relationInfoRes.groupCount + "个群聊");

        // The cards row is hidden when the space has no cards.
        if (relationInfoRes.spaceExtendVo == null || relationInfoRes.spaceExtendVo.isEmpty()) {
            extendList.setVisibility(GONE);
        } else {
            extendList.setVisibility(VISIBLE);
            extendAdapter.setNewData(relationInfoRes.spaceExtendVo);
        }

        // 圈主才显示设置入口，跳转地址来自配置中心
        final String placeSetting = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "talkGroupPlaceSetting", String.class);
        // The entry shows only when isShow is true and a non-empty address is configured;
        // otherwise it is hidden, and any listener from an earlier call stays but cannot be
        // reached.
        if (relationInfoRes.isShow && !TextUtils.isEmpty(placeSetting)) {
            settingText.setVisibility(VISIBLE);
            settingText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The space id is added to the configured address as a spaceId query
                    // parameter, so an address base with id 7 becomes base?spaceId=7.
                    Uri uri = Uri.parse(placeSetting).buildUpon().appendQueryParameter("spaceId", relationInfoRes.spaceId).build();
                    Nav.from(getContext()).toUri(uri);
                    // The click is recorded after navigation has been asked for.
                    WDUT.trackClickEvent("set");
                }
            });
        } else {
            settingText.setVisibility(GONE);
        }
    }
}
