package com.jalnelix.android.lib.media.state.params;

/**
 * Stand-in for the outside media library's crop settings (not served by any registry), handed over
 * as JSON: which tab the flow opens on (1 album, 2 camera) and the crop options.
 */
public class ExtraCropModeParams {
    private int singleTabIndex;
    private boolean circleCrop;
    private boolean hasCrop;

    public int getSingleTabIndex() {
        return singleTabIndex;
    }

    public void setSingleTabIndex(int singleTabIndex) {
        this.singleTabIndex = singleTabIndex;
    }

    public boolean isCircleCrop() {
        return circleCrop;
    }

    public void setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
    }

    public boolean isHasCrop() {
        return hasCrop;
    }

    public void setHasCrop(boolean hasCrop) {
        this.hasCrop = hasCrop;
    }
}
