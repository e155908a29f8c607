package com.jalnelix.android.lib.media.choose.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the outside media library's picker result item (not served by any registry): a
 * picked file, as sent in a picker activity's result.
 */
public class PickerAsset implements Parcelable {
    public static final Creator<PickerAsset> CREATOR = new Creator<PickerAsset>() {
        @Override
        public PickerAsset createFromParcel(Parcel in) {
            return new PickerAsset(in.readString(), in.readInt() != 0);
        }

        @Override
        public PickerAsset[] newArray(int size) {
            return new PickerAsset[size];
        }
    };

    private final String path;
    private final boolean video;

    public PickerAsset(String path, boolean video) {
        this.path = path;
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(video ? 1 : 0);
    }
}
