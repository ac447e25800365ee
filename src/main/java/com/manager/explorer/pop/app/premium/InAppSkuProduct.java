package com.manager.explorer.pop.app.premium;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-time (in-app) products of the premium offer, as the remote config publishes them in
 * its "inapp_skus" list: each unlocks one feature ("autobackup", ...) for good.
 */
public class InAppSkuProduct {
    public List<InAppSku> skus = new ArrayList<>();

    static InAppSkuProduct parse(JSONArray array) {
        InAppSkuProduct product = new InAppSkuProduct();
        if (array == null) {
            return product;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // A product without an id or a price cannot be shown or bought.
            if (o != null && !TextUtils.isEmpty(o.optString("sku")) && !TextUtils.isEmpty(o.optString("price"))) {
                product.skus.add(InAppSku.parse(o));
            }
        }
        return product;
    }

    /** The product that unlocks the feature, or null when the offer has none. */
    public InAppSku findSku(String feature) {
        for (InAppSku sku : skus) {
            if (TextUtils.equals(feature, sku.feature)) {
                return sku;
            }
        }
        return null;
    }

    /** One one-time product: its sku, the feature it unlocks, its price and the price before sale. */
    public static class InAppSku {
        public String skuId;
        public String feature;
        public String price;
        public String originalPrice;
        public String salePrice;

        static InAppSku parse(JSONObject o) {
            InAppSku sku = new InAppSku();
            sku.skuId = o.optString("sku");
            sku.feature = o.optString("feature");
            sku.price = o.optString("price");
            sku.originalPrice = o.optString("original_price", sku.price);
            sku.salePrice = o.optString("sale_price", sku.price);
            return sku;
        }

        /** The price the pay button shows: the sale price when there is one. */
        public String getPriceText() {
            return TextUtils.isEmpty(salePrice) ? price : salePrice;
        }
    }
}
