package com.manager.explorer.pop.app.premium;

import android.text.TextUtils;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.FileExplorerApplication;

import controlfile.CmsResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium offer as the remote config publishes it: the skus of the plus and pro tiers, which
 * tier comes first, whether each offers a free trial, and the sku offered to a leaving user.
 */
public class PremiumSkuProduct extends CmsResult {
    public boolean plusFirst = true;
    public boolean plusFreeTrial;
    public boolean proFreeTrial;
    public List<PremiumSku> plusSkus = new ArrayList<>();
    public List<PremiumSku> proSkus = new ArrayList<>();
    /** The sku offered by the retain dialog and reported with unlock prompts; may be null. */
    public PremiumSku product;
    /** The subscription sku the auto-backup pages offer; may be null. */
    public PremiumSku autoBackupSku;
    /** The one-time products of the offer (never null once parsed). */
    public InAppSkuProduct inAppProduct = new InAppSkuProduct();

    @Override
    public void parseJson(JSONObject json) {
        super.parseJson(json);
        plusFirst = json.optBoolean("plus_first", true);
        plusFreeTrial = json.optBoolean("plus_free_trial", false);
        proFreeTrial = json.optBoolean("pro_free_trial", false);
        plusSkus = parseSkus(json.optJSONArray("plus_skus"));
        proSkus = parseSkus(json.optJSONArray("pro_skus"));
        JSONObject retain = json.optJSONObject("retain_sku");
        product = retain == null ? null : PremiumSku.parse(retain);
        JSONObject autoBackup = json.optJSONObject("autobackup_sku");
        autoBackupSku = autoBackup == null ? null : PremiumSku.parse(autoBackup);
        inAppProduct = InAppSkuProduct.parse(json.optJSONArray("inapp_skus"));
    }

    private static List<PremiumSku> parseSkus(JSONArray array) {
        List<PremiumSku> skus = new ArrayList<>();
        if (array == null) {
            return skus;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // A sku without an id or a price cannot be shown or bought.
            if (o != null && !TextUtils.isEmpty(o.optString("sku")) && !TextUtils.isEmpty(o.optString("price"))) {
                skus.add(PremiumSku.parse(o));
            }
        }
        return skus;
    }

    /**
     * One purchasable sku. months is the subscription length ("1", "12"); period is "1" for a
     * monthly and "12" for a yearly renewal.
     */
    public static class PremiumSku {
        public String skuId;
        public String title;
        public String months;
        public String period;
        public String price;
        public String monthlyPrice;
        public String originalPrice;
        public boolean saleFlag;
        public String saleFlagText;
        public boolean defaultSelected;
        public String buttonText;

        static PremiumSku parse(JSONObject o) {
            PremiumSku sku = new PremiumSku();
            sku.skuId = o.optString("sku");
            sku.title = o.optString("title");
            sku.months = o.optString("months");
            sku.period = o.optString("period", sku.months);
            sku.price = o.optString("price");
            sku.monthlyPrice = o.optString("monthly_price");
            sku.originalPrice = o.optString("original_price");
            sku.saleFlag = o.optBoolean("sale_flag", false);
            sku.saleFlagText = o.optString("sale_flag_text");
            sku.defaultSelected = o.optBoolean("default_selected", false);
            sku.buttonText = o.optString("button_text");
            return sku;
        }

        /** The price as the pay button shows it. */
        public String getPriceText() {
            return price;
        }

        /** The pay button's text for this sku: its own text, or the plain "buy" text. */
        public CharSequence getButtonText() {
            if (!TextUtils.isEmpty(buttonText)) {
                return buttonText;
            }
            return FileExplorerApplication.getInstance().getString(R.string.premium_pay);
        }
    }
}
