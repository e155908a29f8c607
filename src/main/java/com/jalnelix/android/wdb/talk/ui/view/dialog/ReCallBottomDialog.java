/*
 * Bottom sheet that lists BottomAction entries in a vertical RecyclerView with dividers of height
 * 1 and lets the caller react to the chosen entry. The entries are handed over through setActions
 * and added once in onViewCreated, so they must be set first. An item tap goes to the
 * ItemClickListener along with a card_operate tracking event, and a tap on otherView dismisses the
 * sheet. Each entry's type field picks its row layout and binder inside BottomActionAdapter.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.BottomAction;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReCallBottomDialog extends TBaseDialog {
    RecyclerView recyclerView;

    BottomActionAdapter adapter;

    View otherView;

    List<BottomAction> actions;

    ItemClickListener listener;

    public void setActions(List<BottomAction> actions) {
        this.actions = actions;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_recall_bottom, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // alpha comes from the base dialog and is applied to the whole content view.
        view.setAlpha(alpha);
        otherView = view.findViewById(R.id.wdb_homepage_ohter);
        recyclerView = view.findViewById(R.id.wdb_homepage_list);
        adapter = new BottomActionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(getContext());
        decoration.setColor(getContext().getResources().getColor(R.color.wdb_talk_f6));
        decoration.setDivideHeight(1);
        recyclerView.addItemDecoration(decoration);
        // Picking an item does not dismiss the sheet; the listener decides what happens. Without a
        // listener a tap does nothing, not even tracking. The tracked operateType is the entry's
        // action label.
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    BottomAction bottomAction = adapter.getItem(position);
                    listener.onItemClick(bottomAction, position);
                    Map<String, String> params = new HashMap<>();
                    params.put("operateType", bottomAction.action);
                    WDUT.trackClickEvent("card_operate", params);
                }
            }
        });

        // Added once here; actions set after the view exists are not shown by this view.
        adapter.addData2(actions);

        // Tapping otherView closes the sheet; list rows never do.
        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Turns each BottomAction into a row according to its type: 1 for an action, 2 for cancel, 3
     * for a title.
     */
    public class BottomActionAdapter extends BaseQuickAdapter<BottomAction> {

        @Override
        protected void convert(BaseViewHolder holder, BottomAction data, int position) {
            bindAction(holder, data, position);
        }

        // View types: 1 = action item, 2 = cancel item, 3 = title item
        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Type 1 and any unknown type share the action row layout.
            switch (viewType) {
                case 1:
                default:
                    return new BaseViewHolder(getItemView(R.layout.wdb_talk_item_action, parent));
                case 2:
                    return new BaseViewHolder(getItemView(R.layout.wdb_talk_item_action_cancle, parent));
                case 3:
                    return new BaseViewHolder(getItemView(R.layout.wdb_talk_item_action_title, parent));
            }
        }

        protected void bindAction(BaseViewHolder holder, BottomAction action, int position) {
            // Dispatches on the same type used to choose the layout, so a type outside 1 to 3 gets
            // the action layout but no binding.
            int itemViewType = getDefItemViewType(position);
            if (itemViewType == 1) {
                bindRecallItem(holder, action);
            } else if (itemViewType == 2) {
                bindCancelItem(holder, action);
            } else if (itemViewType == 3){
                bindTitleItem(holder, action);
            }
        }

        private void bindCancelItem(BaseViewHolder holder, BottomAction action) {

        }

        private void bindTitleItem(BaseViewHolder holder, BottomAction action) {
            View itemView = holder.itemView;
            TextView titleView = itemView.findViewById(R.id.dialog_title);
            // A title row shows the action label itself and is hidden when the label is empty.
            setOptionalText(titleView, action.action);
        }

        private void bindRecallItem(BaseViewHolder holder, BottomAction action) {
            View itemView = holder.itemView;
            TextView desView = itemView.findViewById(R.id.dialog_des);
            TextView titleView = itemView.findViewById(R.id.dialog_title);
            ImageView iconView = itemView.findViewById(R.id.dialog_icon);
            // Only the two labels listed here get their text and the main colour, with the
            // description hidden. Any other label leaves the row's views as inflated, or as a
            // recycled row left them.
            switch (action.action) {
                case "撤回":
                    setOptionalText(titleView, "撤回");
                    titleView.setTextColor(ReCallBottomDialog.this.getContext().getResources().getColor(R.color.wdb_talk_main_color));
                    setOptionalDes(desView, null);
                    break;

                case "撤回并同时禁言7天":
                    setOptionalText(titleView, "撤回并同时禁言7天");
                    titleView.setTextColor(ReCallBottomDialog.this.getContext().getResources().getColor(R.color.wdb_talk_main_color));
                    setOptionalDes(desView, null);
                    break;
            }

        }

        /**
         * Shows the text, or sets the view to GONE when the text is null or empty. setOptionalDes
         * below applies the same rule to descriptions.
         */
        private void setOptionalText(TextView textView, String text) {
            if (!TextUtils.isEmpty(text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        private void setOptionalDes(TextView textView, String text) {
            if (!TextUtils.isEmpty(text)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }


        protected int getDefItemViewType(int position) {
            // Reads the type field of the item at this position from the adapter's data list.
            return mData.get(position).type;
        }
    }

    public interface ItemClickListener {
        void onItemClick(BottomAction action, int position);
    }
}
