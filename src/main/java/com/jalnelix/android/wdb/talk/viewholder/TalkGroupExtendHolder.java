/*
 * Binds one extension card from a SpaceExtendBean: the icon, the title and subtitle when
 * non-empty, and a click handler. The click records a headCard click event and then opens the
 * bean's jumpUrl through Nav. Every bind also records a headCard exposure event on the current
 * page. A null bean returns before any view is touched.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceExtendBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class TalkGroupExtendHolder extends BaseViewHolder{

    WDImageView iv_icon;
    TextView tv_title;
    TextView tv_subtitle;

    public TalkGroupExtendHolder(View itemView) {
        super(itemView);
        // The cast reads the icon as the business WDImageView type, whose load call takes the
        // image URL.
        iv_icon = (WDImageView) itemView.findViewById(R.id.iv_icon);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
    }

    public void bindData(int position, View convertView, ViewGroup parent, final SpaceExtendBean itemData) {
        if (itemData == null) {
            return;
        }
        iv_icon.load(itemData.imageUrl);

        if (!TextUtils.isEmpty(itemData.title)) {
            tv_title.setText(itemData.title);
        }

        if (!TextUtils.isEmpty(itemData.subTitle)) {
            tv_subtitle.setText(itemData.subTitle);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click payload is a HashMap with type in its raw form, while the exposure
                // payload below is a NullMap with type turned into a string.
                Map params = new HashMap<>();
                params.put("cardType", itemData.type);
                params.put("subTitle", itemData.subTitle);
                params.put("title", itemData.title);
                params.put("url", itemData.jumpUrl);
                WDUT.trackClickEvent("headCard", params);

                // Navigation uses the tapped view's context and runs after the click event is
                // recorded.
                Nav.from(v.getContext())
                        .toUri(itemData.jumpUrl);
            }
        });

        // Exposure is recorded on each bind, so a row that is bound again while scrolling reports
        // again.
        NullMap exposureParams = new NullMap();
        exposureParams.put("cardType", itemData.type + "");
        exposureParams.put("subTitle", itemData.subTitle);
        exposureParams.put("title", itemData.title);
        exposureParams.put("url", itemData.jumpUrl);
        WDUT.trackExposure(exposureParams, WDUT.getCurPage(), "headCard");
    }
}
