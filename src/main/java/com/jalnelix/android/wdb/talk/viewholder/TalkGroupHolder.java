/*
 * Binds one group card from a SpaceGroupBean. The card shows the title, with an inline badge
 * drawable when official is 0, the group image loaded as PNG, a member-count line, a live icon and
 * an add tag controlled by inGroup. Tapping the card records a groupCard click with the bound
 * position. It then posts a ChangeGroup with action 0 and the group id to WDMessager under
 * EVENT_MENU_ACTION, and the group switch is left to whatever receives that event. A null bean
 * returns before binding.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.ChangeGroup;
import com.jalnelix.android.wdb.talk.thor.bean.SpaceGroupBean;
import com.jalnelix.android.wdb.talk.ui.view.DrawableSpan;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

public class TalkGroupHolder extends BaseViewHolder{

    TextView tv_group_title;
    WdImageView iv_group_icon;
    TextView tv_group_state;
    WdImageView iv_icon_living;
    TextView tv_tag_add;

    public TalkGroupHolder(View itemView) {
        super(itemView);
        tv_group_title = itemView.findViewById(R.id.tv_group_title);
        iv_group_icon = itemView.findViewById(R.id.iv_group_icon);
        tv_group_state = itemView.findViewById(R.id.tv_group_state);
        iv_icon_living = itemView.findViewById(R.id.iv_icon_living);
        tv_tag_add = itemView.findViewById(R.id.tv_tag_add);
    }

    public void bindData(int position, View convertView, ViewGroup parent, final SpaceGroupBean itemData) {
        if (itemData == null) {
            return;
        }
        if (!TextUtils.isEmpty(itemData.groupName)) {

            // The name is set plainly first, then both branches below set it again.
            tv_group_title.setText(itemData.groupName);
            String groupName = itemData.groupName;

            if (itemData.official == 0) {
                Drawable drawable = AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_talk_ic_official);
                // 必须设置图片大小，否则不显示
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                DrawableSpan span = new DrawableSpan(drawable);
                // A one-character placeholder and a space go in front of the name, and the span
                // over index 0 to 1 draws the drawable in place of that character; a 5-character
                // name gives a 7-character text with only the first character replaced.
                StringBuilder builder = new StringBuilder("\u56fe ").append(groupName);
                SpannableString spannableString = new SpannableString(builder);
                spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_group_title.setText(spannableString);
            }else {
                tv_group_title.setText(groupName);
            }

        }
        WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(itemData.groupImg))
                .setImgFormat(WdImageUrl.Format.PNG.name());
        iv_group_icon.load(fetcherBuilder);
        // A count of 0 or 1 uses the waiting wording and 2 or more the chatting wording; %s prints
        // the number as is, so 3 shows as 3 before the chatting text.
        if (itemData.memberCount <= 1) {
            tv_group_state.setText(String.format("%s人在等待", itemData.memberCount));
        }else {
            tv_group_state.setText(String.format("%s人在聊", itemData.memberCount));
        }

        // The live icon comes from a local drawable and is made visible on every bind.
        iv_icon_living.load(R.drawable.wdb_talk_ic_chat_living);
        iv_icon_living.setVisibility(View.VISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> params = new HashMap<>();
                params.put("groupName", itemData.groupName);
                params.put("groupId", itemData.groupId);
                // position is the value passed to this bind, captured by the listener.
                params.put("positionIndex", position);
                WDUT.trackClickEvent("groupCard", params);

                ChangeGroup changeGroup = new ChangeGroup();
                changeGroup.action = 0;//切换群
                changeGroup.groupId = itemData.groupId;
                // This holder only posts the event; receivers of EVENT_MENU_ACTION do the switch.
                WDMessager.getInstance().post("EVENT_MENU_ACTION", changeGroup);
            }
        });

        // Only inGroup equal to 1 shows the tag; any other value hides it.
        if (itemData.inGroup == 1) {
            tv_tag_add.setVisibility(View.VISIBLE);
        } else {
            tv_tag_add.setVisibility(View.GONE);
        }
    }
}
