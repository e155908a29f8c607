package com.qualator.wdimage.imagelib.widget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the image library's image-URL reader (not served by any registry): reads the size
 * an image server puts in the file name, "..._750x1000.jpg" or "..._750_1000.jpg"; 0 when absent.
 */
public class WdImageUrl {
    private static final Pattern SIZE = Pattern.compile("(?:^|[_-])(\\d+)[xX_](\\d+)(?:\\.\\w+)?$");

    public enum Format {
        PNG
    }

    private final int width;
    private final int height;

    private WdImageUrl(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static WdImageUrl from(String url) {
        if (url == null) {
            return new WdImageUrl(0, 0);
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        Matcher m = SIZE.matcher(name);
        if (!m.find()) {
            return new WdImageUrl(0, 0);
        }
        try {
            return new WdImageUrl(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        } catch (NumberFormatException e) {
            return new WdImageUrl(0, 0);
        }
    }

    public int getWidthInPath() {
        return width;
    }

    public int getHeightInPath() {
        return height;
    }
}
