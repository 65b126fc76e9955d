package com.mimevia.lib.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * Product details from the billing service; the three lists are in the same order.
 */
public class Inventory
{
    public final List<String> skus = new ArrayList<String>();
    public final List<String> titles = new ArrayList<String>();
    public final List<String> prices = new ArrayList<String>();
}
