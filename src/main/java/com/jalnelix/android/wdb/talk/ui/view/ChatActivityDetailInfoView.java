/*
 * A chat-page card for one activity, which inflates its layout once and caches the child views,
 * then fills them from a GroupExtraInfoBean. The detail part of the bean drives the background,
 * poster, difficulty badge, name and tag chips. The activity part drives price, address, start
 * time and description. The static shareActivity builds a ShareDO from the same bean, made of a
 * header, a JSON array with one link panel, a user-info part and a spaceGroup extension map, and
 * hands it to WDBShareManager to open the share panel. Each tag chip is an inner ItemTagWrapper
 * that wraps a single styled TextView.
 */
package com.jalnelix.android.wdb.talk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.ShareLinkPanelBean;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.blur.FetchImgForAllBitmapBlurLoad;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 聊天页顶部活动信息卡view
 */

public class ChatActivityDetailInfoView extends FrameLayout {

    /**
     * These are looked up once in initView from the inflated layout, and every later bind writes
     * through these references rather than searching again.
     */
    WDImageView posterImage;
    WDImageView levelImage;
    WDImageView backgroundImage;
    LinearLayout tagLayout;
    TextView nameText;
    TextView priceText;
    TextView addressText;
    TextView startTimeText;
    TextView extraInfoText;
    ImageView todoIcon;

    public ChatActivityDetailInfoView(Context context) {
        this(context, null);
    }

    public ChatActivityDetailInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatActivityDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating in the constructor means the fields are assigned before any caller can reach
        // setActivityDetailInfoBean.
        initView();
    }

    private void initView() {
        // With this view as root, inflate attaches the layout's children under this FrameLayout
        // and returns this view, so rootView.findViewById searches the freshly inflated children.
        View rootView = inflate(getContext(), R.layout.wdb_talk_ac_init_tips, this);
        posterImage = rootView.findViewById(R.id.iv_ac_poster);
        levelImage = rootView.findViewById(R.id.iv_ac_level);
        backgroundImage = rootView.findViewById(R.id.iv_ac_background);
        tagLayout = rootView.findViewById(R.id.layout_ac_tags);
        nameText = rootView.findViewById(R.id.tv_ac_name);
        priceText = rootView.findViewById(R.id.tv_ac_perice);
        addressText = rootView.findViewById(R.id.tv_ac_address_text);
        startTimeText = rootView.findViewById(R.id.tv_ac_start_time_text);
        extraInfoText = rootView.findViewById(R.id.tv_ac_extra_info_text);
        todoIcon = rootView.findViewById(R.id.iv_ac_todo);
    }

    /**
     * Fills the card from groupInfo. A null bean, or a null activityDetailInfo or activityInfo,
     * leaves that part of the card as it was. Tags are appended to tagLayout on each call.
     */
    public void setActivityDetailInfoBean(final GroupExtraInfoBean groupInfo) {
        if (groupInfo != null) {
            if (groupInfo.activityDetailInfo != null) {
                GroupExtraInfoBean.ActivityDetailInfoBean activityDetailInfoBean = groupInfo.activityDetailInfo;
                // With no dedicated background, the poster URL itself is loaded into the
                // background through a blur fetch behavior built with 50. Otherwise
                // defaultScriptBg is loaded with no blur.
                if (TextUtils.isEmpty(activityDetailInfoBean.defaultScriptBg)) {
                    backgroundImage.setBlurLoad(true);
                    WdFetcherBuilder fetcherBuilder = WdFetcherBuilder.newBuilderWithString(activityDetailInfoBean.img);
                    fetcherBuilder.setFetchBehavior(FetchImgForAllBitmapBlurLoad.getInstance(50));
                    backgroundImage.load(fetcherBuilder);
                } else {
                    backgroundImage.load(activityDetailInfoBean.defaultScriptBg);
                }
                posterImage.load(activityDetailInfoBean.img);
                // INVISIBLE rather than GONE keeps the badge's space in the layout, so the
                // neighbouring views do not shift when there is no difficulty image.
                if (TextUtils.isEmpty(activityDetailInfoBean.difficultyImg)) {
                    levelImage.setVisibility(INVISIBLE);
                } else {
                    levelImage.setVisibility(VISIBLE);
                    levelImage.load(activityDetailInfoBean.difficultyImg);
                }
                nameText.setText(activityDetailInfoBean.name);
                if (activityDetailInfoBean.tagList != null && activityDetailInfoBean.tagList.size() > 0) {
                    for (String tagTxt : activityDetailInfoBean.tagList) {
                        // Position 0 goes through the two-argument constructor with showTail true,
                        // which gives each chip a 3dp right padding that spaces the chips inside
                        // tagLayout.
                        ItemTagWrapper wrapper = new ItemTagWrapper(getContext(), 0);
                        wrapper.setTagData(tagTxt);
                        tagLayout.addView(wrapper);
                    }
                }
            }
            if (groupInfo.activityInfo != null) {
                GroupExtraInfoBean.ActivityInfoBean activityInfoBean = groupInfo.activityInfo;
                // A price of 0 is still shown, and only negative values hide the prefix label. In
                // that case priceText keeps whatever it held before. The value is divided by 100
                // for display, so 1250 becomes 12.5 before NumberParser formats it.
                if (activityInfoBean.price >= 0) {
                    findViewById(R.id.tv_ac_perice_pre).setVisibility(VISIBLE);
                    priceText.setText("¥" + NumberParser.parseDivision(activityInfoBean.price,100));
                } else {
                    findViewById(R.id.tv_ac_perice_pre).setVisibility(INVISIBLE);
                }
                // An empty location hides only the address icon. addressText is not cleared, so it
                // can still show an earlier location.
                if (TextUtils.isEmpty(activityInfoBean.location)) {
                    findViewById(R.id.iv_address_icon).setVisibility(INVISIBLE);
                } else {
                    findViewById(R.id.iv_address_icon).setVisibility(VISIBLE);
                    addressText.setText(activityInfoBean.location);
                }
                // Both formatters use the default locale and time zone, and startTime is read as
                // epoch milliseconds. A start in the current year shows as 'MM月dd日 E HH:mm', while
                // any other year gets the 'yyyy年' prefix in front of that.
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年");
                SimpleDateFormat timeFormat = new SimpleDateFormat("MM月dd日 E HH:mm");
                Date startTime = new Date(activityInfoBean.startTime);
                StringBuilder contentText = new StringBuilder();
                String yearString = yearFormat.format(startTime);
                // The year is compared as text: the formatted 'yyyy年' string must begin with the
                // current calendar year's digits for the prefix to be skipped.
                if (!yearString.startsWith(Calendar.getInstance().get(Calendar.YEAR)+"")) {
                    contentText.append(yearString);
                }
                contentText.append(timeFormat.format(startTime));
                startTimeText.setText(contentText);
                // Unlike the location, the description is written even when it is empty or null.
                extraInfoText.setText(activityInfoBean.description);
            }
        }
    }

    /**
     * groupInfo must be non-null, since it is dereferenced with no check. When activityDetailInfo
     * is null, every share field, including the mini program path and id, falls back to "".
     */
    public static void shareActivity(Context context,final GroupExtraInfoBean groupInfo){
        String imgUrl = "";
        String shareUrl = "";
        String shareContent = "";
        String shareTitle = "";

        GroupExtraInfoBean.ActivityDetailInfoBean activityDetailInfoBean = groupInfo.activityDetailInfo;
        GroupExtraInfoBean.ActivityInfoBean activityInfoBean = groupInfo.activityInfo;
        if (activityDetailInfoBean!=null){
            imgUrl = activityDetailInfoBean.img;
            shareUrl = activityDetailInfoBean.shareUrl;
            shareContent = activityDetailInfoBean.shareContent;
            shareTitle = activityDetailInfoBean.shareTitle;
        }

        // Title and content are swapped between targets. desc takes shareTitle and linkTitle takes
        // shareContent, and the link panel and extension map below follow the same pairing, with
        // title taking shareContent and content or subTitle taking shareTitle. Keep all three in
        // step when changing one.
        ShareDO.ShareHeaderBean shareHeaderBean = new ShareDO.ShareHeaderBean();

        shareHeaderBean.desc = shareTitle;
        shareHeaderBean.img = imgUrl;
        shareHeaderBean.link = shareUrl;
        shareHeaderBean.linkTitle = shareContent;

        ShareDO.ShareUserInfo shareUserInfo = new ShareDO.ShareUserInfo();
        // The scene lists are underscore-joined strings passed to the share library unchanged.
        shareUserInfo.exchangeTitleAndContentForScene="1_2_3_4_6_15";

        ShareLinkPanelBean shareLinkPanelBean = new ShareLinkPanelBean();
        ShareLinkPanelBean.LinkPanel linkPanel = new ShareLinkPanelBean.LinkPanel();
        linkPanel.content = shareTitle;
        linkPanel.url = shareUrl;
        linkPanel.title = shareContent;
        linkPanel.scene = "1_2_3_4_5_15_6";
        linkPanel.imageUrl = imgUrl;
        linkPanel.path = activityDetailInfoBean != null ? activityDetailInfoBean.miniProgramPath : "";
        linkPanel.userName = activityDetailInfoBean != null ? activityDetailInfoBean.miniProgramId : "";
        shareLinkPanelBean.content = linkPanel;
        shareLinkPanelBean.panelType = 1;

        // panelList is a fastjson JSONArray holding the bean object itself, here with a single
        // link panel.
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(shareLinkPanelBean);

        HashMap<String, Object> extensionHash = new HashMap<>();
        // The spaceGroup extension repeats the image, the link and the swapped title pair, with a
        // fixed msgType of 103.
        extensionHash.put("msgType", 103);
        extensionHash.put("image", imgUrl);
        extensionHash.put("jumpUrl", shareUrl);
        extensionHash.put("subTitle", shareTitle);
        extensionHash.put("title", shareContent);

        HashMap<String,Object> map = new HashMap<>();
        map.put("spaceGroup", extensionHash);

        ShareDO shareDO = new ShareDO();
        shareDO.panelList = jsonArray;
        shareDO.headerInfo = shareHeaderBean;
        shareDO.userInfo = shareUserInfo;
        shareDO.extensionInfo = map;

        // The caller's context is used to open the panel, and everything else travels inside
        // shareDO.
        WDBShareManager.jumpToSharePanel(context,shareDO);
    }

    /**
     * 活动标签的布局
     */
    public class ItemTagWrapper extends LinearLayout {

        public ItemTagWrapper(Context context, int tagPos) {
            this(context, tagPos, true);
        }

        public ItemTagWrapper(Context context, int pos, boolean showTail) {
            super(context);
            initLayout(pos, showTail);
        }
        private void initLayout(int pos, boolean showTail) {
            // The 3dp is converted with the application context's density, and it is applied only
            // as right padding when showTail is set.
            int tagMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
            setOrientation(LinearLayout.HORIZONTAL);
            if (showTail) {
                setPadding(0, 0, tagMargin, 0);
            }
        }

        public void setTagData(String tagName) {
            // Each chip has a fixed 15dp height and a wrap-content width. Its text is 10dp, white,
            // one line, vertically centred and ellipsized at the end.
            int tagHeight = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
            TextView tagNameText = null;
            // Clearing first keeps exactly one TextView per wrapper, even if setTagData is called
            // again on the same chip.
            removeAllViewsInLayout();
            tagNameText = new TextView(AppUtil.getAppContext());
            int tagPadding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3);
            tagNameText.setLayoutParams(layoutParams);
            tagNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tagNameText.setTextColor(Color.WHITE);
            tagNameText.setMaxLines(1);
            tagNameText.setGravity(Gravity.CENTER_VERTICAL);
            tagNameText.setEllipsize(TextUtils.TruncateAt.END);
            tagNameText.setText(tagName);
            tagNameText.setPadding(tagPadding, 0, tagPadding, 0);
            tagNameText.setBackgroundResource(R.drawable.wdb_talk_ac_tag_overlay);
            addView(tagNameText);
        }
    }
}
