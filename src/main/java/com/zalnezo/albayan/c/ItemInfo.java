/*
 * Pairs an item name with an int image value, both set and read through plain accessors; nothing
 * checks either value.
 */
package com.zalnezo.albayan.c;

public class ItemInfo {
    private int itemImage;
    private String itemName;

    public int getItemImage() {
        return itemImage;
    }

    public void setItemImage(int itemImage) {
        this.itemImage = itemImage;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
