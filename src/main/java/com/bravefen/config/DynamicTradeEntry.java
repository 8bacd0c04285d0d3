/*
 * One dynamic trade row as ten public final fields stored exactly as passed: a buy item with a
 * minCount, normal and bulk buy/sell count pairs, a sell item, and the use, xp and
 * price-multiplier values.
 */
package com.bravefen.config;

public class DynamicTradeEntry {
    public final String buy;
    public final int minCount;

    public final int normalBuyCount;
    public final int normalSellCount;
    public final int bulkBuyCount;
    public final int bulkSellCount;

    public final String sell;
    public final int maxUses;
    public final int xp;
    public final float priceMultiplier;

    /**
     * The six int parameters after buy come in the field order shown, so a swapped pair still
     * compiles.
     */
    public DynamicTradeEntry(
            String buy,
            int minCount,
            int normalBuyCount,
            int normalSellCount,
            int bulkBuyCount,
            int bulkSellCount,
            String sell,
            int maxUses,
            int xp,
            float priceMultiplier
    ) {
        this.buy = buy;
        this.minCount = minCount;
        this.normalBuyCount = normalBuyCount;
        this.normalSellCount = normalSellCount;
        this.bulkBuyCount = bulkBuyCount;
        this.bulkSellCount = bulkSellCount;

        this.sell = sell;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }
}
