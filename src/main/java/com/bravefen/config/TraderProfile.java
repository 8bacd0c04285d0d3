/*
 * Bundles one trader's id, name, skin, fixed and dynamic trade lists, and its scan, behavior and
 * spawn-rule configs as public final fields. The seven-argument constructor delegates to the full
 * one with SpawnRulesConfig.defaults(), so a profile built without spawn rules is enabled with
 * weight 4. fallback() assembles a non-spawning profile from the disabled and default presets.
 */
package com.bravefen.config;

import java.util.ArrayList;
import java.util.List;

public class TraderProfile {
    public final String id;
    public final String name;
    public final String skin;
    public final List<TradeEntry> trades;
    public final List<DynamicTradeEntry> dynamicTrades;
    public final DynamicScanConfig dynamicScan;
    public final TraderBehaviorConfig behavior;
    public final SpawnRulesConfig spawnRules;

    public TraderProfile(
            String id,
            String name,
            String skin,
            List<TradeEntry> trades,
            List<DynamicTradeEntry> dynamicTrades,
            DynamicScanConfig dynamicScan,
            TraderBehaviorConfig behavior
    ) {
        this(id, name, skin, trades, dynamicTrades, dynamicScan, behavior, SpawnRulesConfig.defaults());
    }

    public TraderProfile(
            String id,
            String name,
            String skin,
            List<TradeEntry> trades,
            List<DynamicTradeEntry> dynamicTrades,
            DynamicScanConfig dynamicScan,
            TraderBehaviorConfig behavior,
            SpawnRulesConfig spawnRules
    ) {
        this.id = id;
        this.name = name;
        this.skin = skin;
        // Both trade lists are kept by reference, not copied.
        this.trades = trades;
        this.dynamicTrades = dynamicTrades;
        this.dynamicScan = dynamicScan;
        this.behavior = behavior;
        this.spawnRules = spawnRules;
    }

    /**
     * Uses fresh ArrayLists, so its trade lists accept additions, unlike the List.of() values in
     * the other presets.
     */
    public static TraderProfile fallback() {
        return new TraderProfile(
                "test_trader",
                "Test Trader",
                "",
                new ArrayList<>(),
                new ArrayList<>(),
                DynamicScanConfig.disabled(),
                TraderBehaviorConfig.defaults(),
                SpawnRulesConfig.disabled()
        );
    }
}
