/*
 * Gson mapping for one product's detail in English: image URL, name, price as text and
 * description.
 */
package com.zalnezo.albayan.ui.products;

import com.google.gson.annotations.SerializedName;

public class ProductDetail {
    @SerializedName("ImageUrl")
    public String imageUrl;
    @SerializedName("Name")
    public String name;
    @SerializedName("Price")
    public String price;
    @SerializedName("Description")
    public  String description;
}
