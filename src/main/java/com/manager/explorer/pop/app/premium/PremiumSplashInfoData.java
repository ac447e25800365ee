/*
 * Carries the premium splash page's offer as a Parcelable, so it can be put in a Parcel such as an
 * Intent extra and rebuilt on the other side. The outer object writes its two nested sku entries
 * through their own Parcelable code, then the panel flag and the end time; each type's Parcel
 * constructor must read its fields in exactly the order its writeToParcel writes them.
 */
package com.manager.explorer.pop.app.premium;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the premium splash page offers: one or two SKUs, whether the SKU panel is shown, and until
 * when the offer holds.
 */
public class PremiumSplashInfoData implements Parcelable {
    public PremiumSplashSku sku1;
    public PremiumSplashSku sku2;
    public boolean showSkuPanel;
    /** End of the offer in ms; 0 when it does not end. */
    public long expireTime;

    public PremiumSplashInfoData() {
    }

    /**
     * Example: an expireTime of 0 is never expired; an expireTime of 5000 counts as expired once
     * the clock reads 5001 ms or later.
     */
    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    /**
     * Counts the non-null entries, giving 0, 1 or 2; sku2 counts on its own, even when sku1 is
     * null.
     */
    public int skuCount() {
        return (sku1 != null ? 1 : 0) + (sku2 != null ? 1 : 0);
    }

    /**
     * One SKU: its id, prices and sale texts, and its period ("m" month, "y" year).
     */
    public static class PremiumSplashSku implements Parcelable {
        public String pSkuId;
        public String pUnitPrice;
        public String pPeriod;
        public String pSkuPrice;
        public String pSkuSale;
        public String pButtonText;
        public String pPromotionTips;
        public boolean pHot;

        public PremiumSplashSku() {
        }

        PremiumSplashSku(Parcel in) {
            pSkuId = in.readString();
            pUnitPrice = in.readString();
            pPeriod = in.readString();
            pSkuPrice = in.readString();
            pSkuSale = in.readString();
            pButtonText = in.readString();
            pPromotionTips = in.readString();
            // The boolean travels as an int, 1 for true and 0 for false, matching writeToParcel.
            pHot = in.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pSkuId);
            dest.writeString(pUnitPrice);
            dest.writeString(pPeriod);
            dest.writeString(pSkuPrice);
            dest.writeString(pSkuSale);
            dest.writeString(pButtonText);
            dest.writeString(pPromotionTips);
            dest.writeInt(pHot ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcelable contract requires this static field; the framework uses it to rebuild
         * entries and arrays of entries.
         */
        public static final Creator<PremiumSplashSku> CREATOR = new Creator<PremiumSplashSku>() {
            @Override
            public PremiumSplashSku createFromParcel(Parcel in) {
                return new PremiumSplashSku(in);
            }

            @Override
            public PremiumSplashSku[] newArray(int size) {
                return new PremiumSplashSku[size];
            }
        };
    }

    protected PremiumSplashInfoData(Parcel in) {
        // The class loader lets the Parcel find PremiumSplashSku's CREATOR; a null entry written
        // by writeParcelable reads back as null.
        sku1 = in.readParcelable(PremiumSplashSku.class.getClassLoader());
        sku2 = in.readParcelable(PremiumSplashSku.class.getClassLoader());
        showSkuPanel = in.readInt() != 0;
        expireTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sku1, flags);
        dest.writeParcelable(sku2, flags);
        dest.writeInt(showSkuPanel ? 1 : 0);
        dest.writeLong(expireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PremiumSplashInfoData> CREATOR = new Creator<PremiumSplashInfoData>() {
        @Override
        public PremiumSplashInfoData createFromParcel(Parcel in) {
            return new PremiumSplashInfoData(in);
        }

        @Override
        public PremiumSplashInfoData[] newArray(int size) {
            return new PremiumSplashInfoData[size];
        }
    };
}
