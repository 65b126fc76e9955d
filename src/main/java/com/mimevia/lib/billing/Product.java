package com.mimevia.lib.billing;

/**
 * A product to ask the billing service about.
 */
public class Product
{
    public final String sku;

    public Product(String sku)
    {
        this.sku = sku;
    }
}
