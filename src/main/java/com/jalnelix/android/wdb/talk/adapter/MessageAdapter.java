/*
 * Drives the chat message list. Each Message picks a view-holder type from its type, subtype and
 * send direction through MessageHolderHelper, and the created holder binds it. The adapter is also
 * the holders' IMessageListener: it answers whether a row shows a timestamp or plays a one-shot
 * animation, and it forwards input text to the owning ConversationFragment. Older history is
 * prepended and newer messages appended, each with a matching range notification so only the
 * changed rows update.
 */
package com.jalnelix.android.wdb.talk.adapter;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.ui.fragment.ConversationFragment;
import com.jalnelix.android.wdb.talk.viewholder.BaseMessageHolder;
import com.jalnelix.android.wdb.talk.viewholder.IMessageListener;
import com.jalnelix.android.wdb.talk.viewholder.MessageHolderHelper;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<Message> implements IMessageListener {

    ConversationFragment conversation;
    /**
     * Position of the row that should animate once; -1 means no row is pending.
     */
    int animPosition = -1;

    public MessageAdapter(ConversationFragment conversation) {
        this.conversation = conversation;
    }

    protected void bindMessage(BaseViewHolder baseViewHolder, Message data, int position) {
        if (baseViewHolder instanceof BaseMessageHolder) {
            BaseMessageHolder holder = (BaseMessageHolder) baseViewHolder;
            holder.bindData(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        Message data = mData.get(position);
        return MessageHolderHelper.getInstance().getViewHolderType(data.getMessageType(), data.getMessageSubType(), data.isSendDirect());
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Passing this adapter lets every created holder call back through IMessageListener.
        return MessageHolderHelper.getInstance().getViewHolder(parent, this, viewType);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Message item, int position) {
        bindMessage(baseViewHolder, item, position);
    }

    @Override
    public boolean isShowTime(int position, long timeStamp) {
        if (position == 0) {
            return true;
        }

        // If the previous index is outside the data, the time is shown rather than read out of
        // range.
        if ((position - 1) >= getCount()) {
            return true;
        }
        Message prevData = getData().get(position - 1);
        // For example, stamps of 10:00:00 and 10:02:30 are inside the window, so the second row
        // hides its time, while 10:03:00 after 10:00:00 shows it.
        return !isWithinTimeWindow(timeStamp, prevData.getTimestamp());
    }

    @Override
    public void setInputText(String text) {
        conversation.setInputText(text);
    }

    @Override
    public boolean isShowAnimator(int position) {
        if (animPosition == -1) {
            return false;
        }
        // The request is consumed: the first matching query returns true and clears it, so later
        // rebinds of that row do not replay the animation.
        if (animPosition == position) {
            animPosition = -1;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setItemAnimator(int position) {
        animPosition = position;
        // Triggers a rebind of that row so its holder can pick up the pending animation.
        notifyItemChanged(animPosition);
    }

    /**
     * 是否在时间窗内收录消息
     */
    public boolean isWithinTimeWindow(long base, long adjust) {
        // The window is 3 * 60 * 1000 = 180000 ms, and abs makes the order of the two stamps
        // irrelevant.
        return Math.abs(base - adjust) < 3 * 60 * 1000;
    }

    public void prependMessages(List<Message> list) {
        if (list != null && !list.isEmpty()) {
            // Inserting at index 0 shifts the existing rows down, so the range (0, n) tells the
            // list exactly which rows are new.
            mData.addAll(0, list);
            notifyItemRangeInserted(0, list.size());
        }
    }

    public void appendMessages(List<Message> list) {
        if (list != null && !list.isEmpty()) {
            // A single message goes through addMessage so it passes the duplicate check.
            if (list.size() == 1) {
                addMessage(list.get(0));
            } else {
                int size = mData.size();
                mData.addAll(list);
                notifyItemRangeInserted(size, list.size());
            }
        }
    }

    /**
     * 添加发送的消息或接受的消息
     */
    public void addMessage(Message message) {
        if (message == null) {
            return;
        }
        // A message reported as a duplicate replaces its stored copy instead of adding a new row.
        if (isDuplicate(message)) {
            updateMessage(message);
            return;
        }
        mData.add(message);
        notifyItemInserted(mData.size() - 1);
    }

    /**
     * 更新
     */
    public void updateMessage(Message message) {
        int index = -1;
        // Scans from the newest end and replaces only the first match found, which is the last row
        // with that server id; if nothing matches, nothing is notified.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).getServerMsgId() == message.getServerMsgId()) {
                mData.set(i, message);
                index = i;
                break;
            }
        }
        if (index > -1) {
            notifyItemChanged(index);
        }
    }

    private boolean isDuplicate(Message message) {
        return false;
    }
}
