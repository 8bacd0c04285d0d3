/*
 * Four spawn-rule values with two presets that differ only in enabled and weight: defaults() gives
 * true and 4, disabled() gives false and 0, and both use minDay 1 and maxDay -1.
 */
package com.bravefen.config;

public class SpawnRulesConfig {
    public final boolean enabled;
    public final int weight;
    public final int minDay;
    public final int maxDay;

    public SpawnRulesConfig(
            boolean enabled,
            int weight,
            int minDay,
            int maxDay
    ) {
        this.enabled = enabled;
        this.weight = weight;
        this.minDay = minDay;
        this.maxDay = maxDay;
    }

    public static SpawnRulesConfig defaults() {
        return new SpawnRulesConfig(
                true,
                4,
                1,
                -1
        );
    }

    /**
     * TraderProfile.fallback uses this preset.
     */
    public static SpawnRulesConfig disabled() {
        return new SpawnRulesConfig(
                false,
                0,
                1,
                -1
        );
    }
}
