/*
 * Collects static helpers: clipboard copy, device id and local IPv4 lookup, main-thread posting,
 * image sizing, and lenient number reads from maps. It also covers colour and count formatting, an
 * icon span, a blurred rounded cover bitmap and cached screen dimensions. The sizing chain runs
 * getImageSize or getQuoteImageSize into getImgAspectRatio. That method reads dimensions from the
 * URL path, from the file-name pattern via getImageRatio, or from a local file's decoded bounds.
 * The main Handler and both screen sizes are computed on first use and kept in static fields.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.thor.TalkService;
import com.jalnelix.android.wdb.talk.ui.view.DrawableSpan;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class TalkUtils {

    public interface BitmapCallback {
        void callback(Bitmap bitmap);
    }

    public static final String TALK_LEAVE_CONVERSATION_BROADCAST = "com.jalnelix.android.wdb.talk.leave.conversation";
    // 订单消息推送通知广播
    public static final String NEW_MESSAGE_REMIND_ORDER_BROADCAST = "com.jalnelix.android.wdb.talk.remind.msg";
    public static final String NEW_MESSAGE_REMIND_IMLIST_BROADCAST = "com.jalnelix.android.wdb.talk.im.remind.msg";

    private static Handler mainHandler;
    /**
     * 0 means not measured yet; only getScreenWidth and getScreenHeight write these, once each, so
     * later rotations or display changes are not picked up.
     */
    private static int SCREEN_WIDTH; //屏幕宽度px
    private static int SCREEN_HEIGHT; //屏幕高度px


    public static boolean copyContentToClipboard(Context context, String content) {
        try {
            // Above API 11 a plain-text ClipData labelled with the package name goes through
            // PrivacyProxyCall.Proxy; older releases only have the text ClipboardManager. Any
            // failure, including a null context, returns false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(context.getPackageName(), content);
                PrivacyProxyCall.Proxy.setPrimaryClip(clipboardManager, clipData);
            } else {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(content); //content 复制、剪贴的内容
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String getDeviceId() {
        return WDUT.getSUIDSync();
    }

    /**
     * Returns the first non-loopback IPv4 address in interface order, or "" when none is found or
     * anything throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return PrivacyProxyCall.Proxy.getHostAddress(inetAddress);
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // ignore
        }
        return "";
    }

    public static Handler getMainThreadHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void postTaskSafely(Runnable runnable) {
        // On the main thread the task runs at once, ahead of anything already queued on the main
        // Handler; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainThreadHandler().post(runnable);
        }
    }

    public static void postTaskDelay(Runnable r, int delay) {
        // Always queues, even on the main thread; delay is in milliseconds.
        getMainThreadHandler().postDelayed(r, delay);
    }


    /**
     * Fits an image into a box bounded by the screen width. The aspect ratio is clamped between
     * minPicSize/maxEdge and maxEdge/minPicSize. Squares then cap both sides at 40% of the width,
     * and other shapes cap their long side at half of it. Example at 1080 px where 48dp is 144 px:
     * maxEdge is 540 and minEdge is 432. An 800x400 image becomes 540x270, and a 1000x1000 one
     * becomes 432x432. A 100x1000 one has its ratio raised from 0.1 to about 0.27, giving 144x540.
     */
    public static ImageSize getImageSize(String url) {
        int maxEdge = AppUtil.getScreenWidth(AppUtil.getAppContext()) / 2;
        int minEdge = 0;
        minEdge = Double.valueOf(AppUtil.getScreenWidth(AppUtil.getAppContext()) * 0.4).intValue();
        int minPicSize = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 48);
        float maxRatio = maxEdge * 1.0f / minPicSize; //宽高比的最大值
        float minRatio = minPicSize * 1.0f / maxEdge; //宽高比的最小值
        ImageSize imageRatioSize = getImgAspectRatio(url);
        float ratio = imageRatioSize.ratio;
        int width = imageRatioSize.width;
        int height = imageRatioSize.height;
        //限定最大和最小宽高比,约定只有两种情况 1.正方形 2.长方形包含竖着和横着
        //判断延长上下左右哪些方向
        //情况1 :长方形宽（高）比例过大（小）时，固定长（宽）短边（高（宽）比例不变）大小
        //情况2 固定长尺寸，短边比例不变
        int viewHeight = height;
        int viewWidth = width;
        if (ratio > maxRatio) {
            ratio = maxRatio;
        } else if (ratio < minRatio) {
            ratio = minRatio;
        }
        // If the size came only from the file-name ratio, width and height are 0 here; the edges
        // then bound the view, so the ratio still gives its shape.
        if (width == 0 || height == 0) {
            width = maxEdge;
            height = maxEdge;
        }
        if (ratio == 1) { // 正方形
            viewHeight = Math.min(height, minEdge);
            viewWidth = Math.min(width, minEdge);
        } else if (ratio > 1) {//长方形
            viewWidth = Math.min(width, maxEdge);
            viewHeight = Double.valueOf(viewWidth / ratio).intValue();
        } else {//竖着展示的长方形
            viewHeight = Math.min(height, maxEdge);
            viewWidth = Double.valueOf(viewHeight * ratio).intValue();
        }
        imageRatioSize.width = viewWidth;
        imageRatioSize.height = viewHeight;
        imageRatioSize.ratio = ratio;
        return imageRatioSize;
    }


    /**
     * Fixes the height at 30dp, derives the width from the ratio clamped to 15 to 100dp, then
     * recomputes the ratio from the result. Example at 3 px per dp: the height is 90. Ratio 2
     * gives width 180 and keeps ratio 2. Ratio 0.25 gives 22, which is raised to 45, so the ratio
     * becomes 0.5.
     */
    public static ImageSize getQuoteImageSize(String imageUrl) {
        int height = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 30);
        int minWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15);
        int maxWidth = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 100);
        ImageSize imageRatioSize = getImgAspectRatio(imageUrl);
        float ratio = imageRatioSize.ratio;
        int width = Double.valueOf(ratio * height).intValue();
        int viewWidth = Math.max(Math.min(width, maxWidth), minWidth);
        imageRatioSize.height = height;
        imageRatioSize.width = viewWidth;
        imageRatioSize.ratio = viewWidth * 1.0f / height;
        return imageRatioSize;
    }


    /**
     * Empty input returns a fresh ImageSize untouched. For an http URL, width and height come from
     * WdImageUrl's path; if either is 0 they stay 0 and only the ratio is read from the file name.
     * Any other string is treated as a file path, and only its bounds are decoded.
     */
    public static ImageSize getImgAspectRatio(String url) {
        ImageSize imageSize = new ImageSize();
        if (TextUtils.isEmpty(url)) {
            return imageSize;
        }
        if (url.startsWith("http")) {  //网络图
            WdImageUrl wdUrl = WdImageUrl.from(url);
            int width = 0;
            int height = 0;
            float ratio = 0;
            width = wdUrl.getWidthInPath();
            height = wdUrl.getHeightInPath();
            if (width == 0 || height == 0) {
                ratio = getImageRatio(url);
            } else {
                ratio = width * 1.0f / height;
            }
            imageSize.width = width;
            imageSize.height = height;
            imageSize.ratio = ratio;
        } else { //本地图片
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(url, options);
            imageSize.width = options.outWidth;
            imageSize.height = options.outHeight;
            imageSize.ratio = imageSize.width * 1f / imageSize.height;
            //释放内存
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return imageSize;
    }


    /**
     * Reads width and height from underscore-separated parts: with 3 or 5 parts they are the last
     * two, and with 4 parts the second and third. The height part is cut at its first dot.
     * Example: "x_300_400.jpg" gives 0.75, as does "a_300_400_b.jpg". Any other count or a
     * non-numeric part gives 1.
     */
    public static float getImageRatio(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return 1f;
        }
        String[] split = imgUrl.split("_");
        int wIndex = -1;
        float ratio = 1f;
        if (split == null || split.length <= 2) {
            return 1f;
        }
        //计算wh的下标
        if (split.length == 5 || split.length == 3) {
            wIndex = split.length - 2;
        } else if (split.length == 4) {
            wIndex = split.length - 3;
        } else {
            wIndex = -1;
        }
        if (wIndex == -1) {
            return 1f;
        }
        try {
            int imgWidth = Integer.parseInt(split[wIndex]);
            int imgHeight = Integer.valueOf(split[wIndex + 1].split("\\.")[0]);
            ratio = imgWidth * 1.0f / imgHeight;
        } catch (Exception e) {
            e.printStackTrace();
            ratio = 1f;
        }
        return ratio;
    }


    /**
     * Parses the value's toString, so a Long, an Integer or a numeric String all work. A missing
     * map, key or value gives 0, as does any text Long.parseLong rejects, such as "12.5".
     */
    public static long safeGetLong(Map source, String key) {
        if (source == null) {
            return 0;
        }
        Object value = source.get(key);
        if (value == null) {
            return 0;
        }
        long longVal = 0;
        try {
            longVal = Long.parseLong(value.toString());
        } catch (Exception e) {
            longVal = 0;
        }
        return longVal;
    }

    /**
     * Same as safeGetLong, but a value outside int range, for example "3000000000", also gives 0.
     */
    public static int safeGetInteger(Map source, String key) {
        if (source == null) {
            return 0;
        }
        Object value = source.get(key);
        if (value == null) {
            return 0;
        }
        int intVal = 0;
        try {
            intVal = Integer.parseInt(value.toString());
        } catch (Exception e) {
            intVal = 0;
        }
        return intVal;
    }

    public static void checkRealCertify(ThorCallback callback) {
        ThorManager.getInstance().getService(TalkService.class).checkRealCertify(new HashMap(), callback);
    }


    /**
     * alpha is scaled to 0 to 255 and clamped, then replaces the top byte of color. Example: 0.5
     * gives 127, so 0xFF336699 becomes 0x7F336699.
     */
    public static int getColorWithAlpha(int color, float alpha) {
        int alphaInt = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (alphaInt << 24) + (color & 0xffffff);
    }


    public static Drawable bitmapToDrawable(Resources resources, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }

    /**
     * Values under 10000 are printed as they are. Larger ones are shown in units of 万 with one
     * decimal, cut rather than rounded. Example: 12345 gives "1.2万", while 10500 has a remainder
     * under 1000 and gives "1万" with no ".0". Zero gives "" unless enableZero is set.
     */
    public static String getWNum(long value, boolean enableZero) {
        if (!enableZero && value == 0) return "";
        if (value < 10000) {
            return String.valueOf(value);
        } else {
            if (value % 10000 < 1000) {
                return (value / 10000) + "万";
            }
            return (value / 1000 * 1.0 / 10) + "万";
        }
    }


    public static SpannableStringBuilder getSpannableImg(CharSequence text, Context context) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if (TextUtils.isEmpty(text)) {
            return spannableString;
        }
        int start = spannableString.length();
        // start is 0 because the builder is fresh. The drawable span covers the first two of the
        // three spaces, leaving the third between the icon and the text.
        spannableString.append("   ").append(text);
        Drawable drawable = context.getResources().getDrawable(R.drawable.wdb_talk_ic_card_vote);
        int size = drawable.getMinimumHeight();
        drawable.setBounds(0, 0, size, size);
        DrawableSpan drawableSpan = new DrawableSpan(drawable);
        spannableString.setSpan(drawableSpan, start, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Fetches the image at the given width. On success it scales the result to exactly width by
     * height, blurs it via ImageBlurUtils.rsBlur with 25f, and rounds its corners at 12dp. Empty
     * input, failure, cancellation or an exception hand null to the callback instead.
     */
    public static void loadFrontImg(String imageUrl, final int width, final int height, final BitmapCallback callback) {
        try {
            if (TextUtils.isEmpty(imageUrl)) {
                callback.callback(null);
                return;
            }
            TalkUtils.getImgAspectRatio(imageUrl);
            //关键 builder的时候传入了FetchImgForCallback标注
            WdFetcherBuilder.newBuilderWithString(imageUrl)
                    .setWidth(width)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String s, Bitmap bitmap) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            bitmap = getBlurBitmap(bitmap);
                            bitmap = RoundedBitmapUtils.round(bitmap, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12));
                            callback.callback(bitmap);
                        }

                        @Override
                        public void onFetchFailed(String s) {
                            callback.callback(null);
                        }

                        @Override
                        public void onCanceled(String s) {
                            callback.callback(null);
                        }
                    })
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            callback.callback(null);
            e.printStackTrace();
        }
    }


    private static Bitmap getBlurBitmap(Bitmap bitmap) {
        if (bitmap != null)
            return ImageBlurUtils.rsBlur(AppUtil.getAppContext(), bitmap, 25f, false);
        else return bitmap;
    }

    /**
     * Measures the real display size without subtracting window decor and reports the side that is
     * horizontal in the unrotated orientation; at 90 or 270 degrees x and y are swapped. Example:
     * a 1080x2340 panel held in landscape reports 2340x1080 and 1080 is returned.
     */
    public static int getScreenWidth(Context context) {
        if (SCREEN_WIDTH == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            Point point = new Point();
            display.getRealSize(point);
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                SCREEN_WIDTH = point.x;
            } else {
                SCREEN_WIDTH = point.y;
            }
        }
        return SCREEN_WIDTH;
    }

    /**
     * Mirror of getScreenWidth, returning the side that is vertical in the unrotated orientation,
     * so the value does not change with rotation.
     */
    public static int getScreenHeight(Context context) {
        if (SCREEN_HEIGHT == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            Point point = new Point();
            display.getRealSize(point);
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                SCREEN_HEIGHT = point.y;
            } else {
                SCREEN_HEIGHT = point.x;
            }
        }
        return SCREEN_HEIGHT;
    }


    public static String getFileProviderName() {
        return "com.jalnelix.android.wdb.talk.fileprovider";
    }

}
