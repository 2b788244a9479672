/*
 * Single, eagerly created map from store SKU to a display price string. updatePriceInfo overwrites
 * the price for its SKU. getPriceString returns null for an unknown SKU, which DeckRegistry shows
 * as "N/A".
 */
package com.brarilin.letsbehonest.data;

import java.util.HashMap;
import java.util.Map;

public class PlayStoreCache
{
    private static PlayStoreCache ourInstance = new PlayStoreCache();

    private Map<String, String> productsInfo = new HashMap<>();

    private PlayStoreCache()
    {
    }

    public static PlayStoreCache getInstance()
    {
        return ourInstance;
    }

    public static void updatePriceInfo(String sku, String price)
    {
        getInstance().productsInfo.put(sku, price);
    }

    public static String getPriceString(String sku)
    {
        return getInstance().productsInfo.get(sku);
    }
}
