/*
 * Gson mapping for one product's detail in Arabic: image URL, Arabic name, price as text and
 * Arabic description.
 */
package com.zalnezo.albayan.ui.products;

import com.google.gson.annotations.SerializedName;

public class ArabicProductDetail {
    @SerializedName("ImageUrl")
    public String imageUrl;
    @SerializedName("Name_Ar")
    public String nameAr;
    @SerializedName("Price")
    public String price;
    @SerializedName("Description_Ar")
    public  String descriptionAr;

}
