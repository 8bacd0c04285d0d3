/*
 * Carries a trader's dynamic-scan settings as fifteen public final fields, set once by the
 * constructor; disabled() gives the switched-off preset that TraderProfile.fallback uses.
 */
package com.bravefen.config;

import java.util.List;

public class DynamicScanConfig {
    public final boolean enabled;
    public final String mode;
    public final String modid;
    public final String tag;
    public final List<String> whitelist;
    public final List<String> blacklist;

    public final String sell;
    public final int normalBuyCount;
    public final int normalSellCount;
    public final int bulkBuyCount;
    public final int bulkSellCount;
    public final int maxOffers;
    public final int maxUses;
    public final int xp;
    public final float priceMultiplier;

    public DynamicScanConfig(
            boolean enabled,
            String mode,
            String modid,
            String tag,
            List<String> whitelist,
            List<String> blacklist,
            String sell,
            int normalBuyCount,
            int normalSellCount,
            int bulkBuyCount,
            int bulkSellCount,
            int maxOffers,
            int maxUses,
            int xp,
            float priceMultiplier
    ) {
        this.enabled = enabled;
        this.mode = mode;
        this.modid = modid;
        this.tag = tag;
        // Both lists are stored by reference, so a caller that later changes its list also changes
        // what this config reports.
        this.whitelist = whitelist;
        this.blacklist = blacklist;
        this.sell = sell;
        this.normalBuyCount = normalBuyCount;
        this.normalSellCount = normalSellCount;
        this.bulkBuyCount = bulkBuyCount;
        this.bulkSellCount = bulkSellCount;
        this.maxOffers = maxOffers;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /**
     * Switched off with mode "off", no modid or tag, and two List.of() lists, which reject
     * modification. The remaining fields still carry non-zero values (normal counts 16 and 1, bulk
     * counts 64 and 5, maxOffers 6, maxUses 16), so code that reads them from a disabled scan
     * still gets numbers.
     */
    public static DynamicScanConfig disabled() {
        return new DynamicScanConfig(
                false,
                "off",
                "",
                "",
                List.of(),
                List.of(),
                "minecraft:emerald",
                16,
                1,
                64,
                5,
                6,
                16,
                2,
                0.05f
        );
    }
}
