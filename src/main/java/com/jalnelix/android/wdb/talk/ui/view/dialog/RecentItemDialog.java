/*
 * Shows a small menu of three text actions for a recent-conversation entry and reports which one
 * was tapped as position 1, 2 or 3. The constructor inflates the layout, wires each view's click
 * to the listener, and builds a map from position to a bean whose isShow flag decides that view's
 * visibility. Callers change flags with setItemShow or clearShowFlags and then call
 * refreshVisibility to push them onto the views. Changing a flag alone does not change what is on
 * screen.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.RecentDialogBean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecentItemDialog extends Dialog {
    /**
     * Keyed by the same positions 1 to 3 that bindActions and applyVisibility use; the key is the
     * only link between a bean and its view.
     */
    private Map<Integer, RecentDialogBean> items;

    private String title;
    private TextView topView;
    private TextView untopView;
    private TextView deleteView;

    private ItemClickListener listener;

    public RecentItemDialog(@NonNull Context context) {
        super(context, R.style.wdb_talk_default_dialog);
        setContentView(R.layout.wdb_talk_dialog_recent_item);
        topView = findViewById(R.id.tv_recent_item_top);
        untopView = findViewById(R.id.tv_recent_item_untop);
        deleteView = findViewById(R.id.tv_recent_item_delete);

        initItems();
    }

    private void initItems() {
        bindActions();
        items = createItems();
    }

    private void bindActions() {
        bindClick(topView, 1);
        bindClick(untopView, 2);
        bindClick(deleteView, 3);
    }

    /**
     * The listener is read when the tap happens, not when the click is bound, so setListener may
     * be called after construction. With no listener a tap does nothing and the dialog stays open.
     */
    private void bindClick(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    public void refreshVisibility() {
        Map<Integer, RecentDialogBean> items = getItems();
        applyVisibility(topView, items, 1);
        applyVisibility(untopView, items, 2);
        applyVisibility(deleteView, items, 3);
    }

    /**
     * A position missing from the map, or a null map, hides the view instead of failing. For
     * example, if key 2 were absent, the untop view would be GONE whatever any bean said.
     */
    private void applyVisibility(View view, Map<Integer, RecentDialogBean> items, int pos) {
        if (items != null && items.containsKey(pos)) {
            view.setVisibility(items.get(pos).isShow ? View.VISIBLE : View.GONE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public Map<Integer, RecentDialogBean> getItems() {
        if (items == null) {
            items = createItems();
        }
        return items;
    }

    /**
     * Unknown positions such as 4 are ignored silently. Only the flag changes here;
     * refreshVisibility must follow for the view to update.
     */
    public void setItemShow(int position, boolean need) {
        Map<Integer, RecentDialogBean> items = getItems();
        if (items != null && items.containsKey(position)) {
            items.get(position).isShow = need;
        }
    }

    /**
     * Resets every bean, so after this call and refreshVisibility all three views are hidden until
     * some flag is set again.
     */
    public void clearShowFlags() {
        Iterator<Integer> iterator = getItems().keySet().iterator();
        while (iterator.hasNext()) {
            RecentDialogBean item = items.get(iterator.next());
            item.isShow = false;
        }
    }

    /**
     * Builds fresh beans on each call, so flags set earlier are lost whenever the map is built
     * again.
     */
    private Map<Integer, RecentDialogBean> createItems() {
        Map<Integer, RecentDialogBean> items = new HashMap<>();
        items.put(1, new RecentDialogBean(1, "置顶到消息列表"));
        items.put(2, new RecentDialogBean(2, "取消置顶"));
        items.put(3, new RecentDialogBean(3, "删除"));
        return items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
