// Stand-in for the Amazon in-app purchasing product listing.
package com.amazon.device.iap.model;

public class Product {

    private final String sku;
    private final ProductType productType;
    private final String title;
    private final String description;
    private final Price price;

    public Product(String sku, ProductType productType, String title, String description,
            Price price) {
        this.sku = sku;
        this.productType = productType;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }
}
