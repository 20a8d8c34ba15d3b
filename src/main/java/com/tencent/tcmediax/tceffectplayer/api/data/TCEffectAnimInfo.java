/*
 * Holds the facts of one animation and carries them through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same order: type, duration, width, height, encryptLevel, a 0/1 flag
 * for mixInfo, then the text item list and the image item list. writeItems writes each list and
 * readItems reads it back. A list goes as its size, or -1 for null, followed by id, tag and text
 * for each item.
 */
package com.tencent.tcmediax.tceffectplayer.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Facts of one animation: type 1 is an MP4, 2 a TCMP4. */
public class TCEffectAnimInfo implements Parcelable {
    public final int type;
    public final long duration;
    public final int width;
    public final int height;
    public final int encryptLevel;
    public final MixInfo mixInfo;

    public TCEffectAnimInfo(int type, long duration, int width, int height, int encryptLevel, MixInfo mixInfo) {
        this.type = type;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.encryptLevel = encryptLevel;
        this.mixInfo = mixInfo;
    }

    protected TCEffectAnimInfo(Parcel in) {
        // Java evaluates arguments left to right, so the flag is read after encryptLevel and the
        // text list before the image list, matching writeToParcel.
        this(in.readInt(), in.readLong(), in.readInt(), in.readInt(), in.readInt(),
                in.readInt() == 0 ? null : new MixInfo(MixInfo.readItems(in), MixInfo.readItems(in)));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(encryptLevel);
        // The flag lets a null mixInfo come back as null; e.g. a mixInfo with a null text list and
        // one image item writes 1, -1, 1, then that item's id, tag and text.
        dest.writeInt(mixInfo == null ? 0 : 1);
        if (mixInfo != null) {
            MixInfo.writeItems(dest, mixInfo.textMixItemList);
            MixInfo.writeItems(dest, mixInfo.imageMixItemList);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    public static final Creator<TCEffectAnimInfo> CREATOR = new Creator<TCEffectAnimInfo>() {
        @Override
        public TCEffectAnimInfo createFromParcel(Parcel in) {
            return new TCEffectAnimInfo(in);
        }

        @Override
        public TCEffectAnimInfo[] newArray(int size) {
            return new TCEffectAnimInfo[size];
        }
    };

    /** A list is null when the animation has no source of that kind. */
    public static class MixInfo {
        public final List<MixItem> textMixItemList;
        public final List<MixItem> imageMixItemList;

        public MixInfo(List<MixItem> textMixItemList, List<MixItem> imageMixItemList) {
            this.textMixItemList = textMixItemList;
            this.imageMixItemList = imageMixItemList;
        }

        static void writeItems(Parcel dest, List<MixItem> items) {
            // -1 keeps null apart from an empty list, which writes 0 and reads back as an empty
            // list.
            dest.writeInt(items == null ? -1 : items.size());
            if (items != null) {
                for (MixItem item : items) {
                    dest.writeString(item.id);
                    dest.writeString(item.tag);
                    dest.writeString(item.text);
                }
            }
        }

        static List<MixItem> readItems(Parcel in) {
            int size = in.readInt();
            // Any negative size reads as null, not only -1.
            if (size < 0) {
                return null;
            }
            List<MixItem> items = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                items.add(new MixItem(in.readString(), in.readString(), in.readString()));
            }
            return items;
        }

        public static class MixItem {
            public final String id;
            public final String tag;
            /** A text source's text; "" for an image. */
            public final String text;

            public MixItem(String id, String tag, String text) {
                this.id = id;
                this.tag = tag;
                this.text = text;
            }
        }
    }
}
