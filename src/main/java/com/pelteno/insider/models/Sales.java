/*
 * Wraps one sale as a JSON object built in the constructor under fixed snake_case keys. The
 * getters read price, product id and sale id back from that object, falling back to 0.0 or an
 * empty string when a read fails.
 */
package com.pelteno.insider.models;

import org.json.JSONObject;

public class Sales {

    private JSONObject salesJsonObject;

    public Sales(String saleId, String productId, String name, String category, String subCategory, double price, String currency) {
        // Any failure while building is swallowed, so the object can end up partly filled.
        try {
            salesJsonObject = new JSONObject();

            salesJsonObject.put("sale_id", saleId);
            // A null string argument leaves its key absent, so the matching getter later returns
            // the empty-string default.
            salesJsonObject.put("product_id", productId);
            salesJsonObject.put("name", name);
            salesJsonObject.put("category", category);
            salesJsonObject.put("sub_category", subCategory);
            // A NaN or infinite price makes put throw, so the price and currency keys are never
            // stored.
            salesJsonObject.put("price", price);
            salesJsonObject.put("currency", currency);
        } catch (Exception e) {
        }


    }

    public double getPrice() {
        double price = 0.0;
        try {
            price = salesJsonObject.getDouble("price");
        } catch (Exception e) {

        }
        return price;
    }

    public String getProductId() {
        String productId = "";
        try {
            productId = salesJsonObject.getString("product_id");
        } catch (Exception e) {

        }
        return productId;
    }

    public String getSaleId() {
        String saleId = "";
        try {
            saleId = salesJsonObject.getString("sale_id");
        } catch (Exception e) {

        }
        return saleId;
    }

    public JSONObject getSalesJsonObject() {
        return salesJsonObject;
    }

}
