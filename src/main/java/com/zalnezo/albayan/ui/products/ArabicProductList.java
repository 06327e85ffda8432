/*
 * Gson mapping for the Arabic product list reply: a "Products" array whose items carry an image
 * URL, Arabic name, price as text and the integer Id used to open a product's detail.
 */
package com.zalnezo.albayan.ui.products;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ArabicProductList {
    public static class ArabicProductItem {
        @SerializedName("ImageUrl")
        public String imageUrl;
        @SerializedName("Name_Ar")
        public String nameAr;
        @SerializedName("Price")
        public String price;
        @SerializedName("Id")
        public int id;
    }

    @SerializedName("Products")
    public ArrayList<ArabicProductItem> products;
}
