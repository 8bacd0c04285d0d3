/*
 * One fixed trade as nine public final fields copied straight from the constructor: a first and a
 * second input item, each with a count, an output item with a count, and the use, xp and
 * price-multiplier values; nothing here validates ids or counts.
 */
package com.bravefen.config;

public class TradeEntry {
    public final String buy;
    public final int buyCount;
    public final String buy2;
    public final int buy2Count;
    public final String sell;
    public final int sellCount;
    public final int maxUses;
    public final int xp;
    public final float priceMultiplier;

    public TradeEntry(
            String buy,
            int buyCount,
            String buy2,
            int buy2Count,
            String sell,
            int sellCount,
            int maxUses,
            int xp,
            float priceMultiplier
    ) {
        this.buy = buy;
        this.buyCount = buyCount;
        this.buy2 = buy2;
        this.buy2Count = buy2Count;
        this.sell = sell;
        this.sellCount = sellCount;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }
}
