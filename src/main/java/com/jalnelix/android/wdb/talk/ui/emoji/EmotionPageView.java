/*
 * Shows one face group as a grid and turns taps into OnFaceSelectedListener calls, reporting each
 * tap to WDUT first. setNewData picks the grid by group type: emoji groups use seven columns and
 * show the delete key, other groups are flattened into four columns and hide it. The delete key
 * sends a made-up item through the same listener. Non-emoji groups also get a press preview: a
 * touch listener on the list shows a FacePreviewPopup above the pressed cell and dismisses it on
 * cancel.
 */
package com.jalnelix.android.wdb.talk.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.adapter.EmotionAdapter;
import com.jalnelix.android.wdb.talk.ui.emoji.bean.EmoticonItem;
import com.jalnelix.android.wdb.talk.ui.emoji.decoration.EmotionItemDecoration;
import com.jalnelix.android.wdb.talk.ui.emoji.decoration.EmotionSpanDecoration;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.EmotionItemListener;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.EmotionTouchListener;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.OnFaceSelectedListener;
import com.jalnelix.android.wdb.talk.ui.view.WDStaggeredGridLayoutManager;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 表情页：展示一个表情分组，emoji 分组显示删除键
 */
public class EmotionPageView extends RelativeLayout implements View.OnClickListener {
    OnFaceSelectedListener listener;
    EmotionAdapter adapter;
    View deleteButton;
    int position;
    WdRecyclerView emotionList;
    protected FacePreviewPopup previewPopup;
    protected FaceGroup faceGroup;

    /**
     * Starts false, so bindListeners leaves the delete key disabled until setDeleteEnable(true) is
     * called.
     */
    boolean deleteEnabled = false;

    public EmotionPageView(Context context) {
        super(context);
        initView(context);
    }

    public EmotionPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmotionPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public EmotionPageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(getContext(), R.layout.wdb_talk_emotion_page_view, this);
        deleteButton = findViewById(R.id.container_btn_delete);
        deleteButton.setOnClickListener(this);
        emotionList = findViewById(R.id.emotion_list);
        emotionList.setMode(WdPullToRefreshBase.Mode.DISABLED);

        adapter = new EmotionAdapter();
        adapter.setNeedFullSpanInStaggeredGrid(true);
        emotionList.setAdapter(adapter);
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When the item has its own ipFaceReportParams they are copied into a new map and
                // sent as emojiClick; otherwise key, description, group and file names are sent as
                // otherEmojiClick. A null item or a missing listener means no report and no
                // selection.
                FaceItem faceItem = adapter.getData().get(position);
                if (faceItem != null && listener != null) {
                    if(faceItem.ipFaceReportParams != null) {
                        Map<String, String> ipFaceReportParams = new HashMap<>();
                        ipFaceReportParams.putAll(faceItem.ipFaceReportParams);
                        WDUT.trackClickEvent("emojiClick", ipFaceReportParams);
                    } else {
                        Map<String, String> ipFaceReportParams = new HashMap<>();
                        ipFaceReportParams.put("key", faceItem.key);
                        ipFaceReportParams.put("emojiDes", faceItem.emojiDes);
                        ipFaceReportParams.put("groupName", faceItem.groupName);
                        ipFaceReportParams.put("fileName", faceItem.fileName);
                        ipFaceReportParams.put("fileAnimName", faceItem.fileAnimName);
                        WDUT.trackClickEvent("otherEmojiClick", ipFaceReportParams);
                    }
                    listener.onFaceSelected(faceItem);
                }
            }
        });
        bindListeners();
    }

    private void bindListeners() {
        // Sets the same click listener as initView and applies the current deleteEnabled to the
        // button.
        deleteButton.setOnClickListener(this);
        setDeleteEnable(deleteEnabled);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container_btn_delete) {
            if (listener != null) {
                EmoticonItem faceItem = new EmoticonItem();
                // Delete reaches the listener as an EmoticonItem keyed "/DEL" through the same
                // onFaceSelected callback as faces; without a listener nothing happens.
                faceItem.key = "/DEL";
                listener.onFaceSelected(faceItem);
            }
        }
    }

    /**
     * The flag changes only when the button exists, which initView ensures once construction is
     * done.
     */
    public void setDeleteEnable(boolean enable) {
        if (this.deleteButton != null) {
            this.deleteEnabled = enable;
            this.deleteButton.setEnabled(enable);
        }
    }

    public void setNewData(FaceGroup faceGroup) {
        // faceGroup must be non-null; it is kept because the preview handlers read isEmoji and
        // isCustomFace later.
        this.faceGroup = faceGroup;
        if (faceGroup.isEmoji) {
            if(adapter != null) {
                // Emoji faces come from EmojiFaceCache, not from the group's own mFaceItems.
                List<FaceItem> faceItems  = EmojiFaceCache.INSTANCE.getFaceItems(faceGroup);
                WDStaggeredGridLayoutManager gridLayoutManager = new WDStaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL);
                emotionList.setLayoutManager(gridLayoutManager);
                emotionList.removeDefaultItemDecoration();
                EmotionItemDecoration emotionItemDecoration = new EmotionItemDecoration(getContext());
                emotionItemDecoration.setIncludeEdge(false);
                emotionList.setDefaultDecoration(emotionItemDecoration);
                adapter.setNewData(faceItems);
            }
            deleteButton.setVisibility(VISIBLE);
        } else if (faceGroup.isCustomFace) {
            if(adapter != null) {
                List<FaceItem> faceItems  = new ArrayList<>();
                // Nested lists are flattened in order: [[a, b], [c]] becomes [a, b, c].
                for (List<FaceItem> faceItemList : faceGroup.mFaceItems) {
                    faceItems.addAll(faceItemList);
                }
                WDStaggeredGridLayoutManager gridLayoutManager = new WDStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                emotionList.setLayoutManager(gridLayoutManager);
                emotionList.removeDefaultItemDecoration();
                EmotionSpanDecoration emotionSpanDecoration = new EmotionSpanDecoration(getContext(), 4);
                emotionSpanDecoration.setIncludeEdge(false);
                emotionList.setDefaultDecoration(emotionSpanDecoration);
                adapter.setNewData(faceItems);
            }
            deleteButton.setVisibility(GONE);
        } else {
            // Same four-column setup as the custom-face branch; the two differ only in the preview
            // rule for index 0.
            if(adapter != null) {
                List<FaceItem> faceItems  = new ArrayList<>();
                for (List<FaceItem> faceItemList : faceGroup.mFaceItems) {
                    faceItems.addAll(faceItemList);
                }
                WDStaggeredGridLayoutManager gridLayoutManager = new WDStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
                emotionList.setLayoutManager(gridLayoutManager);
                emotionList.removeDefaultItemDecoration();
                EmotionSpanDecoration emotionSpanDecoration = new EmotionSpanDecoration(getContext(), 4);
                emotionSpanDecoration.setIncludeEdge(false);
                emotionList.setDefaultDecoration(emotionSpanDecoration);
                adapter.setNewData(faceItems);
            }
            deleteButton.setVisibility(GONE);
        }
        loadPreviewIfNeeded();
    }

    protected void loadPreviewIfNeeded() {
        // Emoji groups get no preview; other groups set it up in a task posted through
        // TalkUtils.postTaskSafely.
        if (!faceGroup.isEmoji) {
            TalkUtils.postTaskSafely(this::setupPreviewTouch);
        }
    }

    private void setupPreviewTouch() {
        previewPopup = new FacePreviewPopup(getContext());
        emotionList.getContentView().addOnItemTouchListener(new EmotionTouchListener(emotionList.getContentView(), new EmotionItemListener() {
            @Override
            public void onItemPressed(final View childView, final int faceIndex) {
                // In custom-face groups the first cell never shows a preview.
                if (faceGroup.isCustomFace && faceIndex == 0) {
                    return;
                }
                LogUtil.getLogger().d("表情预览 " + faceIndex);
                FaceItem emotionInfo = adapter.getData().get(faceIndex);
                previewPopup.setFaceItem(emotionInfo);
                // A popup that is already showing is dismissed so it can be shown again at the
                // newly pressed cell.
                if (previewPopup.isShowing())
                    previewPopup.dismiss();
                //弹出popup的坐标位置
                int[] location = new int[2];
                childView.getLocationOnScreen(location);
                // Centres the popup over the cell with its bottom edge at the cell's top: a cell
                // at (100, 800), 60 wide, with a 156 by 162 popup gives x = 100 - 48 = 52 and y =
                // 800 - 162 = 638.
                int pop_x = location[0] - (previewPopup.getWidth() - childView.getWidth()) / 2;
                int pop_y = location[1] - previewPopup.getHeight();
                previewPopup.showAtLocation(childView, Gravity.NO_GRAVITY, pop_x, pop_y);
            }

            @Override
            public void onCancel() {
                LogUtil.getLogger().d("取消表情预览 ");
                previewPopup.dismiss();
            }
        }));
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setListener(OnFaceSelectedListener listener) {
        this.listener = listener;
    }
}
