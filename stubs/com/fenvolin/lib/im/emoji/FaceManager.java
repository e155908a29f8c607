package com.fenvolin.lib.im.emoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenvolin.Globals;
import com.fenvolin.lib.im.emoji.bean.FaceGroup;
import com.fenvolin.lib.im.emoji.bean.FaceItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside IM emoji library's face store (not served by any registry): one emoji
 * group and one group of big stickers, each built from a small built-in table (key -> emoji text).
 * Each face is also drawn once into a PNG under the cache dir (its {@code loadUrl}), so image-based
 * panels can show it. Needs {@code Globals.setApplication} done by the host.
 */
public class FaceManager {
    static final String EMOJI_GROUP = "emoji";
    static final String STICKER_GROUP = "sticker";
    private static final int PAGE_SIZE = 20;
    private static final int IMAGE_SIZE = 96;
    private static final Map<String, String> EMOJI = new LinkedHashMap<>();
    private static final Map<String, String> STICKERS = new LinkedHashMap<>();

    static {
        EMOJI.put("微笑", "🙂");
        EMOJI.put("大笑", "😄");
        EMOJI.put("笑哭", "😂");
        EMOJI.put("害羞", "😊");
        EMOJI.put("色", "😍");
        EMOJI.put("亲亲", "😘");
        EMOJI.put("调皮", "😜");
        EMOJI.put("酷", "😎");
        EMOJI.put("思考", "🤔");
        EMOJI.put("流汗", "😓");
        EMOJI.put("大哭", "😭");
        EMOJI.put("发怒", "😠");
        EMOJI.put("惊讶", "😮");
        EMOJI.put("晕", "😵");
        EMOJI.put("睡", "😴");
        EMOJI.put("再见", "👋");
        EMOJI.put("强", "👍");
        EMOJI.put("弱", "👎");
        EMOJI.put("握手", "🤝");
        EMOJI.put("OK", "👌");
        EMOJI.put("鼓掌", "👏");
        EMOJI.put("抱拳", "🙏");
        EMOJI.put("爱心", "❤️");
        EMOJI.put("心碎", "💔");
        EMOJI.put("玫瑰", "🌹");
        EMOJI.put("庆祝", "🎉");
        STICKERS.put("收到", "🆗");
        STICKERS.put("买它", "🛒");
        STICKERS.put("开心", "🥳");
        STICKERS.put("晚安", "🌙");
    }

    private static final FaceManager INSTANCE = new FaceManager();

    private List<FaceGroup> groups;

    public static FaceManager getInstance() {
        return INSTANCE;
    }

    /** The folder of cached face files, ending with "/": files are at groupName + "/" + fileName. */
    public String getCacheDirPath() {
        File dir = new File(Globals.getApplication().getCacheDir(), "im_face");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public synchronized List<FaceGroup> getGroupList() {
        if (groups == null) {
            groups = new ArrayList<>();
            groups.add(buildGroup(EMOJI_GROUP, EMOJI, true));
            groups.add(buildGroup(STICKER_GROUP, STICKERS, false));
        }
        return groups;
    }

    /** The emoji text of a key, or null when the key is unknown. */
    static String emojiOf(String key) {
        return key == null ? null : EMOJI.get(key);
    }

    private FaceGroup buildGroup(String name, Map<String, String> table, boolean isEmoji) {
        FaceGroup group = new FaceGroup();
        group.isEmoji = isEmoji;
        File dir = new File(getCacheDirPath(), name);
        dir.mkdirs();
        List<FaceItem> page = null;
        for (Map.Entry<String, String> entry : table.entrySet()) {
            if (page == null || page.size() == PAGE_SIZE) {
                page = new ArrayList<>();
                group.mFaceItems.add(page);
            }
            FaceItem item = new FaceItem();
            item.key = entry.getKey();
            item.emojiDes = "[" + entry.getKey() + "]";
            item.groupName = name;
            item.fileName = entry.getKey() + ".png";
            item.isEmoji = isEmoji;
            File image = new File(dir, item.fileName);
            if (!image.exists()) {
                drawEmoji(entry.getValue(), image);
            }
            item.loadUrl = image.getAbsolutePath();
            page.add(item);
        }
        return group;
    }

    private static void drawEmoji(String emoji, File file) {
        Bitmap bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(IMAGE_SIZE * 0.75f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = IMAGE_SIZE / 2f - (metrics.ascent + metrics.descent) / 2;
        new Canvas(bitmap).drawText(emoji, IMAGE_SIZE / 2f, baseline, paint);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            file.delete();
        }
        bitmap.recycle();
    }
}
