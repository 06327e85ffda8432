/*
 * Gson mapping for the English product list reply: a "Products" array of items with an image URL,
 * name, price as text and integer Id.
 */
package com.zalnezo.albayan.ui.products;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductList {
    public static class ProductItem {
        @SerializedName("ImageUrl")
        public String imageUrl;
        @SerializedName("Name")
        public String name;
        @SerializedName("Price")
        public String price;
        @SerializedName("Id")
        public int id;
    }

    @SerializedName("Products")
    public ArrayList<ProductItem> products;


}
