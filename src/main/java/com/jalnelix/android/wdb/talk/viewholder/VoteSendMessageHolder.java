/*
 * Renders a vote message the user sent as a chat card and adds send-state indicators to the layout
 * the received card uses. bindData first lets CommonMessageHolder fill the shared parts. It then
 * shows a delayed spinner while the message is being created or sent, and a failure icon whose tap
 * reports to msgEvent. After that it builds the title, type label and option list much as the
 * received holder does. The spinner's tag links the delayed check to the message bound last, so a
 * row reused for another message ignores an older callback.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.adapter.VoteImageAdapter;
import com.jalnelix.android.wdb.talk.adapter.VoteTextAdapter;
import com.jalnelix.android.wdb.talk.annotation.MessageHolderAnnotation;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.MessageType;
import com.jalnelix.android.wdb.talk.conversation.message.VoteMessageContent;
import com.jalnelix.android.wdb.talk.ui.event.VoteMsgEvent;
import com.jalnelix.android.wdb.talk.ui.view.PopItemDecoration;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.GridItemDecoration;

/**
 * Pairs this holder with vote messages that have send set to true and with the sent-vote card
 * layout.
 */
@MessageHolderAnnotation(messageType = MessageType.VOTE, event = VoteMsgEvent.class,
        send = true,
        layoutResId = R.layout.wdb_talk_chat_card_sent_vote)
public class VoteSendMessageHolder extends CommonMessageHolder {

    TextView tv_title;
    TextView tv_vote_type;
    RecyclerView vote_list;
    View wdb_talk_chat_item_view_container;

    /**
     * The spinner's tag holds the message bound last, so the delayed check in bindData can see
     * whether the row has since been rebound.
     */
    ProgressBar wdb_talk_sending_status;
    /**
     * Visible only for messages in SEND_FAIL. A tap reports an error click to msgEvent.
     */
    ImageView wdb_talk_fail_status;

    ImageView iv_vote_model;

    public VoteSendMessageHolder(View convertView) {
        super(convertView);
        tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        tv_vote_type = convertView.findViewById(R.id.tv_vote_type);
        vote_list = convertView.findViewById(R.id.vote_list);
        iv_vote_model = convertView.findViewById(R.id.iv_vote_model);

        wdb_talk_fail_status = convertView.findViewById(R.id.wdb_talk_fail_status);
        wdb_talk_sending_status = convertView.findViewById(R.id.wdb_talk_sending_status);

        wdb_talk_chat_item_view_container = convertView.findViewById(R.id.wdb_talk_chat_item_view_container);
        ViewGroup.LayoutParams params = wdb_talk_chat_item_view_container.getLayoutParams();
        // The card width is the screen width less 126dp, set once per holder. At 1080px and
        // density 3 it is 702px.
        params.width = (AppUtil.getScreenWidth(AppUtil.getAppContext()) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 126));
        wdb_talk_chat_item_view_container.setLayoutParams(params);
    }

    @Override
    public void bindData(int position, View convertView, ViewGroup parent, Message message) {
        super.bindData(position, convertView, parent, message);

        // status 0 and 1: message still on its way
        wdb_talk_sending_status.setTag(message);
        if ((message.getStatus() == Message.Status.CREATE) || (Message.Status.SENDING == message.getStatus())) {
            // The spinner appears only if the status is still 0 or 1 when the 200 ms delay ends,
            // so a quick send never flashes it. The status is read again at that moment, and the
            // tag tells whether the row still shows this message.
            TalkUtils.getMainThreadHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (wdb_talk_sending_status.getTag() == message && ((message.getStatus() == Message.Status.CREATE)
                            || (Message.Status.SENDING == message.getStatus()))) {
                        wdb_talk_sending_status.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
        } else {
            // Any other status hides the spinner at once, with no delay.
            wdb_talk_sending_status.setVisibility(View.GONE);
        }
        // status 3: sending failed
        if (Message.Status.SEND_FAIL == message.getStatus()) {
            wdb_talk_fail_status.setVisibility(View.VISIBLE);
            wdb_talk_fail_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgEvent != null) {
                        // The error tap passes the same event data that long presses build,
                        // together with the icon view.
                        msgEvent.onErrorClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                }
            });
        } else {
            wdb_talk_fail_status.setVisibility(View.GONE);
        }
        if (message.getMessageContent() instanceof VoteMessageContent) {
            VoteMessageContent content = (VoteMessageContent) message.getMessageContent();
            tv_title.setText(TalkUtils.getSpannableImg(content.getTitle(), tv_title.getContext()));
            // Type 2 and type 1 get their own labels. Type 0 and any unknown type show the label
            // that the else-if sets for 0.
            String typeStr = content.getType() == 2 ? "多选，不限制选项" : "单选";
            if (content.getType() == 1) {
                typeStr = "多选，最多2项";
            } else if (content.getType() == 0) {
                typeStr = "单选";
            }
            tv_vote_type.setText(typeStr);

            // Text options take priority. Images are shown only when there are no text options.
            if (content.getTextList() != null && content.getTextList().size() > 0) {
                RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(vote_list.getContext(),
                        LinearLayoutManager.VERTICAL, false);

                vote_list.setLayoutManager(linearLayoutManager);

                // A fresh adapter per bind means the rows always reflect this message's options,
                // even when the holder last showed an image grid.
                VoteTextAdapter adapter = new VoteTextAdapter();
                vote_list.setAdapter(adapter);



                // Removing the decoration left by an earlier bind before adding one keeps the
                // divider gap at 9dp instead of growing with each rebind.
                if (vote_list.getItemDecorationCount() > 0) {
                    vote_list.removeItemDecorationAt(0);
                }
                if (vote_list.getItemDecorationCount() <= 0) {
                    PopItemDecoration decoration = new PopItemDecoration(vote_list.getContext());
                    decoration.setDividerColor(vote_list.getContext().getResources().getColor(R.color.wdb_talk_bg_white));
                    decoration.setDividerSize(AppUtil.DensityUtil.dip2px(vote_list.getContext(), 9));
                    vote_list.addItemDecoration(decoration);
                }
                // At most 4 options are shown, and iv_vote_model is visible only when more exist;
                // tapping it opens the vote's jump URL.
                if (content.getTextList().size() > 4) {
                    iv_vote_model.setVisibility(View.VISIBLE);
                    iv_vote_model.setOnClickListener(v->{
                        Nav.from(AppUtil.getAppContext()).toUri(content.getJumpUrl());
                    });
                    adapter.setNewData2(content.getTextList().subList(0, 4));
                } else {
                    adapter.setNewData2(content.getTextList());
                    iv_vote_model.setVisibility(View.GONE);
                }
            } else if (content.getImageList()!=null&&content.getImageList().size()>0){
                // Image options are laid out two per row, and the 9dp grid spacing leaves the
                // outer edges out.
                RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(vote_list.getContext(),
                        2);

                vote_list.setLayoutManager(gridLayoutManager);

                VoteImageAdapter adapter = new VoteImageAdapter();
                vote_list.setAdapter(adapter);



                if (vote_list.getItemDecorationCount() > 0) {
                    vote_list.removeItemDecorationAt(0);
                }
                if (vote_list.getItemDecorationCount() <= 0) {
                    GridItemDecoration decoration = new GridItemDecoration(2, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9));
                    decoration.setIncludeEdge(false);
                    vote_list.addItemDecoration(decoration);
                }
                // Only four images are shown. With seven, four cells appear and the icon is shown
                // to open the full vote at its jump URL; with three, all three show and the icon
                // is hidden.
                if (content.getImageList().size()>4) {
                    iv_vote_model.setVisibility(View.VISIBLE);
                    iv_vote_model.setOnClickListener(v->{
                        Nav.from(AppUtil.getAppContext()).toUri(content.getJumpUrl());
                    });
                    adapter.setNewData2(content.getImageList().subList(0,4));
                }else {
                    iv_vote_model.setVisibility(View.GONE);
                    adapter.setNewData2(content.getImageList());
                }
            }else {
                // When the message has no options of either kind, only the icon is hidden.
                iv_vote_model.setVisibility(View.GONE);
            }

            // A plain tap on the card reports the click data built from the message bound at that
            // time.
            wdb_talk_chat_item_view_container.setOnClickListener(v -> {
                if (msgEvent != null) {
                    msgEvent.onClick(v.getContext(), buildClickEventData(message));
                }
            });
            // The list passes its touches to the container so that taps over options count as taps
            // on the card. It returns the container's result, which decides whether the list's own
            // touch handling still runs.
            vote_list.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return wdb_talk_chat_item_view_container.onTouchEvent(event);
                }
            });
            wdb_talk_chat_item_view_container.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (msgEvent != null) {
                        msgEvent.onLongClick(v.getContext(), v, buildLongClickEventData(message));
                    }
                    // Returning true consumes the long press, so the click listener does not run
                    // on release.
                    return true;
                }
            });
        }
    }
}
