package com.jalnelix.lib.pulltorefresh.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the list library's adapter base (not served by any registry). It keeps a data
 * list (mData) and shows, in order, one row holding the header views (when there are any), one
 * row per item, and one row holding the footer views (when there are any). Subclasses create
 * their holders in onCreateDefViewHolder and fill them in convert; positions given to convert,
 * getDefItemViewType, isFullSpan, getItem, remove and the item listeners are indexes in mData.
 * setNewData copies the list it is given.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE + 1;
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE + 2;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRecyclerViewItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }

    protected List<T> mData = new ArrayList<>();
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private boolean needFullSpanInStaggeredGrid;
    private OnRecyclerViewItemClickListener itemClickListener;
    private OnRecyclerViewItemLongClickListener itemLongClickListener;
    private RecyclerView recyclerView;

    public BaseQuickAdapter() {
    }

    protected abstract void convert(BaseViewHolder helper, T item, int position);

    protected abstract BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType);

    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** Whether the row at this data position spans all columns of a staggered grid (see setNeedFullSpanInStaggeredGrid). */
    protected boolean isFullSpan(int position) {
        return position < 0 || position >= mData.size();
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    public List<T> getData() {
        return mData;
    }

    /** The item at this data position, or null outside the data. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** The number of items (headers and footers not counted). */
    public int getCount() {
        return mData.size();
    }

    /** 1 while header views are shown (they share one row), else 0. */
    public int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** Replaces the items with a copy of the list (null: no items). */
    public void setNewData(List<? extends T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /** setNewData under another name; a null list empties the adapter. */
    public void setNewData2(List<? extends T> data) {
        setNewData(data);
    }

    public void addData(List<? extends T> data) {
        int start = mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(getHeaderLayoutCount() + start, data.size());
    }

    /** addData that takes a null list as nothing to add. */
    public void addData2(List<? extends T> data) {
        if (data != null) {
            addData(data);
        }
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(getHeaderLayoutCount() + position);
    }

    /** Lets isFullSpan decide which item rows span all columns of a staggered grid; header and footer rows always do. */
    public void setNeedFullSpanInStaggeredGrid(boolean need) {
        this.needFullSpanInStaggeredGrid = need;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void addHeaderView(View view) {
        if (headerLayout == null) {
            headerLayout = newRowLayout(view);
        }
        headerLayout.addView(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (footerLayout == null) {
            footerLayout = newRowLayout(view);
        }
        footerLayout.addView(view);
        notifyDataSetChanged();
    }

    public void removeAllHeadView() {
        if (headerLayout != null && headerLayout.getChildCount() > 0) {
            headerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (footerLayout != null && footerLayout.getChildCount() > 0) {
            footerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0) {
            return HEADER_VIEW_TYPE;
        }
        if (index >= mData.size()) {
            return FOOTER_VIEW_TYPE;
        }
        return getDefItemViewType(index);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            return new BaseViewHolder(headerLayout);
        }
        if (viewType == FOOTER_VIEW_TYPE) {
            return new BaseViewHolder(footerLayout);
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        int index = position - getHeaderLayoutCount();
        if (index < 0 || index >= mData.size()) {
            setFullSpan(holder, true);
            return;
        }
        setFullSpan(holder, needFullSpanInStaggeredGrid && isFullSpan(index));
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clicked = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
                    if (clicked >= 0 && clicked < mData.size()) {
                        itemClickListener.onItemClick(v, clicked);
                    }
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int clicked = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
                    return clicked >= 0 && clicked < mData.size() && itemLongClickListener.onItemLongClick(v, clicked);
                }
            });
        }
        convert(holder, mData.get(index), index);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** In a staggered grid, gives the row its span before it is laid out. */
    private void setFullSpan(RecyclerView.ViewHolder holder, boolean fullSpan) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            return;
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams params;
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            params = (StaggeredGridLayoutManager.LayoutParams) lp;
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            params = new StaggeredGridLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else if (lp != null) {
            params = new StaggeredGridLayoutManager.LayoutParams(lp);
        } else {
            params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.setFullSpan(fullSpan);
        holder.itemView.setLayoutParams(params);
    }

    private static LinearLayout newRowLayout(View child) {
        LinearLayout row = new LinearLayout(child.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
