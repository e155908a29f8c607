/*
 * Binds extensions to grid cells that show an icon and a title, and forwards cell taps to a
 * listener supplied by the page view. A positive iconResId is set directly as the cell background.
 * Otherwise iconUrl and pressedIconUrl are fetched asynchronously and combined into a
 * StateListDrawable. The two fetch callbacks share one-element arrays, so whichever finishes
 * second can build the drawable with both states. The background is always applied through
 * runInUIThread.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.lib.utils.SystemUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class ConversationExtAdapter extends BaseQuickAdapter<ConversationExt> {

    /**
     * May be null, in which case taps do nothing. The field is read at tap time, so a listener set
     * after binding still receives clicks.
     */
    ConversationExtPageView.OnExtViewClickListener clickListener;

    public ConversationExtAdapter() {
        super();
    }
    @Override
    protected void convert(BaseViewHolder helper, ConversationExt entity, int position) {
        bindItem(helper, entity, position);
    }
    
    /**
     * Only ExtViewHolder instances are bound; onCreateDefViewHolder always creates that type.
     */
    protected void bindItem(BaseViewHolder holder, ConversationExt data, int position) {
        if (holder instanceof ExtViewHolder) {
            ((ExtViewHolder) holder).bind(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new ConversationExtAdapter.ExtViewHolder(getItemView(R.layout.wdb_talk_conversion_ext_item, parent));
    }

    public void setOnExtClickListener(ConversationExtPageView.OnExtViewClickListener onExtClickListener){
        this.clickListener = onExtClickListener;
    }

    public class ExtViewHolder extends BaseViewHolder{
        WdImageView iconView;
        TextView titleView;
        public ExtViewHolder(View itemView) {
            super(itemView);
            iconView = (WdImageView)itemView.findViewById(R.id.ext_icon);
            titleView = (TextView)itemView.findViewById(R.id.ext_title);
        }

        public void bind(final int position, final View view, ViewGroup parent, final ConversationExt ext){
            view.setTag(ext);
            // A resource id wins over URLs. Extensions built with the URL constructor leave
            // iconResId at its default 0 and fall through to loading.
            if(ext.iconResId > 0){
                iconView.setBackgroundResource(ext.iconResId);
            }else{
                if (!TextUtils.isEmpty(ext.iconUrl)) {
                    loadIcon(ext, iconView, view.getContext());
                }
            }
            titleView.setText(ext.title);
            // The captured position is the cell's position in this page's sublist, not the
            // extension's index in the full list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null){
                        clickListener.onExtViewClick(position, ext, view);
                    }
                }
            });
        }
    }

    /**
     * Starts two independent fetches. If the normal icon fails, nothing is shown even when the
     * pressed icon loads.
     */
    private void loadIcon(final ConversationExt ext, final View view, final Context context) {
        if (!TextUtils.isEmpty(ext.iconUrl)) {
            final Drawable[] normalDrawable = {null};
            final Drawable[] pressedDrawable = {null};
            this.fetchImage(ext.iconUrl, new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String url, final Bitmap bitmap) {
                    // Converts a mutable ARGB_8888 copy of the fetched bitmap, not the bitmap
                    // itself.
                    Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    final Drawable drawable = TalkUtils.bitmapToDrawable(context.getResources(), bitmapCopy);
                    if (drawable == null) {
                        return;
                    }
                    normalDrawable[0] = drawable;
                    final StateListDrawable stateListDrawable = new StateListDrawable();
                    // If the pressed icon arrived first, both states are built now. Otherwise only
                    // the normal state is set, and the pressed callback replaces it later.
                    if (pressedDrawable[0] != null) {
                        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable[0]);
                        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable[0]);
                    }
                    // The negated attribute matches any state without pressed, so the normal icon
                    // is used whenever the cell is not being touched.
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},drawable);
                    // The callback thread is not controlled here, and Android views must be
                    // changed on the main thread.
                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackground(stateListDrawable);
                        }
                    });
                }

                @Override
                public void onCanceled(String url) {
                }

                @Override
                public void onFetchFailed(String url) {

                }
            });
            this.fetchImage(ext.pressedIconUrl, new WdImageFetchListener() {
                @Override
                public void onFetchSuccess(String url, final Bitmap bitmap) {
                    Bitmap bitmapCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    final Drawable drawable = TalkUtils.bitmapToDrawable(context.getResources(), bitmapCopy);
                    if (drawable == null) {
                        return;
                    }
                    pressedDrawable[0] = drawable;
                    // The pressed icon is only stored until the normal one exists; the normal
                    // callback then builds the combined drawable.
                    if (normalDrawable[0] == null) {
                        return;
                    }
                    final StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
                    stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable[0]);
                    SystemUtils.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setBackground(stateListDrawable);
                        }
                    });

                }

                @Override
                public void onCanceled(String url) {
                }

                @Override
                public void onFetchFailed(String url) {

                }
            });
        }
    }


    /**
     * An empty URL is skipped without calling the listener, so a missing pressedIconUrl leaves
     * only the normal icon. Exceptions while building or starting the fetch are printed and
     * swallowed.
     */
    public void fetchImage(String url, WdImageFetchListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            WdFetcherBuilder.newBuilderWithString(url)
                    .setCallBack(listener)
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
