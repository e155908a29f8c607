/*
 * Emoji panel: a tab strip of group icons above a pager with one page per face group, both built
 * from EmojiFaceCache. Each size change clears the layout, re-inflates it and posts the pager
 * build, so the cache is reloaded and a new adapter created every time. The selection listener is
 * handed to the pager adapter when it is built, and setDeleteEnable reaches the pages through that
 * adapter's views list.
 */
package com.jalnelix.android.wdb.talk.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolin.lib.im.emoji.view.indicator.FaceIconIndicator;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.emoji.adapter.EmotionPagerAdapter;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.EmotionMarker;
import com.jalnelix.android.wdb.talk.ui.emoji.listener.OnFaceSelectedListener;
import com.jalnelix.android.wdb.talk.ui.view.ViewPagerFixed;
import com.jalnelix.android.wdb.talk.ui.view.indicator.CommonNavigator;
import com.jalnelix.android.wdb.talk.ui.view.indicator.CommonPagerTitleView;
import com.jalnelix.android.wdb.talk.ui.view.indicator.MagicIndicator;
import com.jalnelix.android.wdb.talk.ui.view.indicator.NavigatorAdapter;
import com.jalnelix.android.wdb.talk.ui.view.indicator.PagerIndicator;
import com.jalnelix.android.wdb.talk.ui.view.indicator.PagerTitleView;
import com.jalnelix.android.wdb.talk.ui.view.indicator.ViewPagerBinder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class EmotionLayout extends LinearLayout {
    ViewPagerFixed viewPager;
    MagicIndicator indicator;
    EmotionPagerAdapter pagerAdapter;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Read only in setupEmotionPager; a listener set after the pager is built does not reach the
     * current adapter.
     */
    private OnFaceSelectedListener selectedListener;
    private EmotionMarker extClickListener;

    public EmotionLayout(Context context) {
        super(context);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is built here rather than in the constructors, so it is rebuilt on every size
        // change.
        setupViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes from super.onMeasure are replaced by the two helpers below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight =  measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * EXACTLY keeps the spec size; otherwise 200dp, capped by the spec size under AT_MOST. With
     * dip2px(200) giving 400: AT_MOST 150 gives 150, UNSPECIFIED gives 400.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = AppUtil.DensityUtil.dip2px(getContext(), 200);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Same rule as measureWidth, applied to the height spec.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = AppUtil.DensityUtil.dip2px(getContext(), 200);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void setupViews() {
        // Clearing first keeps repeated size changes from stacking inflated copies of the layout.
        removeAllViews();
        View.inflate(getContext(), R.layout.wdb_talk_view_emotion_layout, this);
        viewPager = findViewById(R.id.emoVP);
        indicator = findViewById(R.id.indicator);
        viewPager.setNoScroll(true);
        // Deferred with post so the pager is built after this layout pass instead of inside
        // onSizeChanged.
        post(this::postSetup);
    }

    private void postSetup(){
        setupEmotionPager();
    }

    public void setDeleteEnable(boolean enable) {
        // Before the pager exists or while it has no pages this does nothing, and the value is not
        // kept for pages built later.
        if (pagerAdapter == null || pagerAdapter.views.size() == 0) {
            return;
        }
        for (int i = 0; i < pagerAdapter.views.size(); i++) {
            EmotionPageView emotionPageView = pagerAdapter.views.get(i);
            if(emotionPageView != null)
                emotionPageView.setDeleteEnable(enable);
        }
    }

    private void setupEmotionPager() {
        // With no groups after the reload the method returns before any adapter is built, so
        // pagerAdapter keeps whatever it held before.
        EmojiFaceCache.INSTANCE.reload();
        if(EmojiFaceCache.INSTANCE.getGroups().size() == 0) {
            return;
        }
        CommonNavigator commonNavigator = new CommonNavigator(AppUtil.getAppContext());
        commonNavigator.setLeftPadding(AppUtil.DensityUtil.dip2px(getContext(), 12));
        commonNavigator.setTopPadding(AppUtil.DensityUtil.dip2px(getContext(), 5 ));
        commonNavigator.setBottomPadding(AppUtil.DensityUtil.dip2px(getContext(), 5));
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // One tab per icon bean; tab index is also the page index opened on click.
                return EmojiFaceCache.INSTANCE.getIconBeans().size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                FaceIconIndicator.IconBean iconBean = EmojiFaceCache.INSTANCE.getIconBeans().get(index);
                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);

                WdImageView indicatorImage = new WdImageView(getContext());

                // Emoji and custom-face tabs load a resource id; every other group loads a URL.
                if (iconBean.isEmoji || iconBean.isCustomFace) {
                    indicatorImage.load(iconBean.emojiResourceId);
                } else {
                    indicatorImage.load(iconBean.loadUrl);
                }

                int imageSize = AppUtil.DensityUtil.dip2px(getContext(), 30);
                int imageMargin = AppUtil.DensityUtil.dip2px(getContext(), 5);
                // Fifteen margins, one on each side of 7.5 icons, share the width left after the
                // 12dp left padding and seven 6dp gaps. With a 360-pixel screen and dip2px giving
                // 12, 6 and 30: (360 - 12 - 42 - 225) / 15 = 5.4, cast to 5.
                int layoutMargin = (int)((AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 12) - AppUtil.DensityUtil.dip2px(getContext(), 6)*7 - imageSize * 7.5f)/15f);

                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(imageSize, imageSize);
                imageParams.setMargins(layoutMargin, imageMargin, layoutMargin, imageMargin);
                imageParams.gravity = Gravity.CENTER;

                commonPagerTitleView.setContentView(indicatorImage, imageParams);
                commonPagerTitleView.setOnClickListener(v -> viewPager.setCurrentItem(index));
                return commonPagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                // No indicator view is supplied for the tabs.
                return null;
            }
        });
        // The adapter receives selectedListener at this point; its views list is what
        // setDeleteEnable walks.
        pagerAdapter = new EmotionPagerAdapter(getContext(), EmojiFaceCache.INSTANCE.getGroups(), selectedListener);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        indicator.setNavigator(commonNavigator);
        ViewPagerBinder.bindToViewPager(indicator, viewPager);
    }

    public void setEmotionSelectedListener(OnFaceSelectedListener faceSelectedListener) {
        this.selectedListener = faceSelectedListener;
    }

    public void setEmotionExtClickListener(EmotionMarker extClickListener) {
        this.extClickListener = extClickListener;
    }
}
