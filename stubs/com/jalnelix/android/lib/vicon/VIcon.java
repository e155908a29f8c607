package com.jalnelix.android.lib.vicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the platform icon-font view (not served by any registry). The icon font is not
 * available, so the icon's code is shown as plain text.
 */
public class VIcon extends AppCompatTextView {
    public VIcon(Context context) {
        super(context);
    }

    public VIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The icon's code, e.g. "&#xe738;", shown as given. */
    public void setIconData(String iconData) {
        setText(iconData);
    }

    /** Takes a colour resource id. */
    public void setColor(int colorRes) {
        setTextColor(getContext().getColor(colorRes));
    }
}
