/*
 * Shows one image option of a vote card in a WdImageView, sized as a square from the screen width
 * once, when the holder is built. bindData loads the URL into that view.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class VoteImageHolder extends BaseViewHolder {

    WdImageView vote_image;

    public VoteImageHolder(View view) {
        super(view);
        vote_image = view.findViewById(R.id.vote_image);
        ViewGroup.LayoutParams params = vote_image.getLayoutParams();
        // Width and height use the same formula, so the cell is square: screen width less 159dp,
        // halved. On a 1080px screen at density 3, 159dp is about 477px, giving (1080 − 477) / 2 ≈
        // 301px per side.
        params.width = (AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 159)) / 2;
        params.height = (AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 159)) / 2;
        vote_image.setLayoutParams(params);
    }

    public void bindData(int position, View convertView, ViewGroup parent, String imageUrl) {
        // A null or empty URL clears the cell's image.
        if (TextUtils.isEmpty(imageUrl)) {
            vote_image.clear();
            return;
        }
        vote_image.load(imageUrl);
    }
}
