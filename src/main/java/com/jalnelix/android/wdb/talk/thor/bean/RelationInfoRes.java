/*
 * Serializable space relation info whose value equality covers every field.
 */
package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;
import java.util.List;

public class RelationInfoRes implements Serializable {

    public int groupCount;
    public boolean isShow;
    public String spaceId;
    public String spaceName;
    public List<SpaceExtendBean> spaceExtendVo;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RelationInfoRes that = (RelationInfoRes) o;

        if (groupCount != that.groupCount) return false;
        if (isShow != that.isShow) return false;
        if (spaceId != null ? !spaceId.equals(that.spaceId) : that.spaceId != null)
            return false;
        if (spaceName != null ? !spaceName.equals(that.spaceName) : that.spaceName != null)
            return false;
        return spaceExtendVo != null ? spaceExtendVo.equals(that.spaceExtendVo) : that.spaceExtendVo == null;
    }

    @Override
    public int hashCode() {
        int result = groupCount;
        result = 31 * result + (isShow ? 1 : 0);
        result = 31 * result + (spaceId != null ? spaceId.hashCode() : 0);
        result = 31 * result + (spaceName != null ? spaceName.hashCode() : 0);
        result = 31 * result + (spaceExtendVo != null ? spaceExtendVo.hashCode() : 0);
        return result;
    }
}
