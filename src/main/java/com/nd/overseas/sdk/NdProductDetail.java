/*
 * An immutable product description whose five fields are fixed by the constructor and have no
 * setters. The price is kept as a display string beside its currency code, not as a number.
 */
package com.nd.overseas.sdk;

/**
 * A store product as the billing library describes it, localized for the player.
 */
public class NdProductDetail {

    private String productId;
    private String title;
    private String description;
    private String price;
    private String priceCurrencyCode;

    /**
     * Every argument is stored as given, nulls included; nothing is trimmed, parsed or checked.
     */
    public NdProductDetail(String productId, String title, String description, String price, String priceCurrencyCode) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
