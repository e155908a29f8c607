/*
 * Serializable extension entry with title, subtitle, image URL, jump URL and type, compared by
 * value.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

public class SpaceExtendBean implements Serializable {

    public String title;
    public String subTitle;
    public String imageUrl;
    public String jumpUrl;
    public int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SpaceExtendBean that = (SpaceExtendBean) o;

        if (type != that.type) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (subTitle != null ? !subTitle.equals(that.subTitle) : that.subTitle != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        return jumpUrl != null ? jumpUrl.equals(that.jumpUrl) : that.jumpUrl == null;
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (jumpUrl != null ? jumpUrl.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
