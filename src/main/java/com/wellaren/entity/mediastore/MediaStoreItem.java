/*
 * A Parcelable record of a MediaStore bucket or file, so it can be written into a Parcel and
 * rebuilt through CREATOR; the Parcel constructor and writeToParcel must handle bucketId, name,
 * path and itemType in the same order.
 */
package com.wellaren.entity.mediastore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A MediaStore folder (bucket) or file; itemType 0 is a header row, 1 an entry.
 */
public class MediaStoreItem implements Parcelable {
    public String bucketId;
    public String name;
    public String path;
    public int itemType;

    public MediaStoreItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; a new field must be added at
     * the same spot on both sides, or every later field is read wrong.
     */
    protected MediaStoreItem(Parcel in) {
        bucketId = in.readString();
        name = in.readString();
        path = in.readString();
        itemType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bucketId);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(itemType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaStoreItem> CREATOR = new Creator<MediaStoreItem>() {
        @Override
        public MediaStoreItem createFromParcel(Parcel in) {
            return new MediaStoreItem(in);
        }

        @Override
        public MediaStoreItem[] newArray(int size) {
            return new MediaStoreItem[size];
        }
    };
}
