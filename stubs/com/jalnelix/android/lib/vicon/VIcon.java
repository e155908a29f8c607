package com.jalnelix.android.lib.vicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Stand-in for the platform icon-font view (not served by any registry). The icon font is not
 * available, so an icon shows as a plain mark: the close icon (the one code the module uses) as
 * "×", any other code as given.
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

    /** The icon's code, e.g. "&#xe738;" (close). */
    public void setIconData(String iconData) {
        setText("&#xe738;".equals(iconData) ? "×" : iconData);
    }

    /** Takes a colour resource id. */
    public void setColor(int colorRes) {
        setTextColor(getContext().getColor(colorRes));
    }
}
