/*
 * Holds a trader's combat, alert, panic, healing, retaliation and pricing settings as twenty-eight
 * public final fields, set once by the constructor and otherwise untouched. defaults() gives the
 * built-in preset that TraderProfile.fallback uses, and the bodyguard_guard profile text written
 * by GuardConfigLoader has a snake_case key for each field with its own values.
 */
package com.bravefen.config;

import java.util.List;

public class TraderBehaviorConfig {
    public final boolean hostileMobsTargetTrader;
    public final boolean traderTargetsHostileMobs;
    public final boolean defenseEnabled;

    /**
     * Kept as free text rather than an enum, so any spelling is accepted here; both shown presets
     * use "auto".
     */
    public final String defenseMode;

    public final String defenseWeapon;
    public final double defenseDamage;
    public final double defenseRange;
    public final int defenseCooldownTicks;

    public final boolean allowMeleeSwitch;
    public final String meleeWeapon;
    public final double switchToMeleeDistance;

    public final double rangedRetreatDistance;
    public final double rangedRetreatBlocks;
    /**
     * rangedAccuracy and healingHealthPercent are fractions below 1 in both presets (0.9 and
     * 0.45), and the constructor does not clamp them.
     */
    public final double rangedAccuracy;

    public final boolean callNearbyTraders;
    public final double alertRadius;

    public final boolean panicBeforeDefense;
    public final int panicSeconds;

    public final boolean healingEnabled;
    public final double healingHealthPercent;
    public final int healingCooldownTicks;
    /**
     * Stored by reference; defaults() passes an unmodifiable List.of() of five item ids.
     */
    public final List<String> healingFoods;

    public final boolean retaliateAgainstPlayers;
    public final int forgiveHits;
    public final int playerAggroSeconds;

    public final double saleChance;
    public final int saleDiscount;
    public final int attackedPricePenalty;

    /**
     * Twenty-eight positional arguments in field order. Long runs of same-typed neighbours mean a
     * swapped pair compiles silently, and no value is range-checked.
     */
    public TraderBehaviorConfig(
            boolean hostileMobsTargetTrader,
            boolean traderTargetsHostileMobs,
            boolean defenseEnabled,
            String defenseMode,
            String defenseWeapon,
            double defenseDamage,
            double defenseRange,
            int defenseCooldownTicks,
            boolean allowMeleeSwitch,
            String meleeWeapon,
            double switchToMeleeDistance,
            double rangedRetreatDistance,
            double rangedRetreatBlocks,
            double rangedAccuracy,
            boolean callNearbyTraders,
            double alertRadius,
            boolean panicBeforeDefense,
            int panicSeconds,
            boolean healingEnabled,
            double healingHealthPercent,
            int healingCooldownTicks,
            List<String> healingFoods,
            boolean retaliateAgainstPlayers,
            int forgiveHits,
            int playerAggroSeconds,
            double saleChance,
            int saleDiscount,
            int attackedPricePenalty
    ) {
        this.hostileMobsTargetTrader = hostileMobsTargetTrader;
        this.traderTargetsHostileMobs = traderTargetsHostileMobs;
        this.defenseEnabled = defenseEnabled;
        this.defenseMode = defenseMode;
        this.defenseWeapon = defenseWeapon;
        this.defenseDamage = defenseDamage;
        this.defenseRange = defenseRange;
        this.defenseCooldownTicks = defenseCooldownTicks;
        this.allowMeleeSwitch = allowMeleeSwitch;
        this.meleeWeapon = meleeWeapon;
        this.switchToMeleeDistance = switchToMeleeDistance;
        this.rangedRetreatDistance = rangedRetreatDistance;
        this.rangedRetreatBlocks = rangedRetreatBlocks;
        this.rangedAccuracy = rangedAccuracy;
        this.callNearbyTraders = callNearbyTraders;
        this.alertRadius = alertRadius;
        this.panicBeforeDefense = panicBeforeDefense;
        this.panicSeconds = panicSeconds;
        this.healingEnabled = healingEnabled;
        this.healingHealthPercent = healingHealthPercent;
        this.healingCooldownTicks = healingCooldownTicks;
        this.healingFoods = healingFoods;
        this.retaliateAgainstPlayers = retaliateAgainstPlayers;
        this.forgiveHits = forgiveHits;
        this.playerAggroSeconds = playerAggroSeconds;
        this.saleChance = saleChance;
        this.saleDiscount = saleDiscount;
        this.attackedPricePenalty = attackedPricePenalty;
    }

    /**
     * Compared with the bodyguard_guard profile text, these defaults set traderTargetsHostileMobs,
     * defenseEnabled, allowMeleeSwitch, callNearbyTraders, healingEnabled and
     * retaliateAgainstPlayers to false, turn panic on for 3 seconds and leave both weapon ids
     * empty. Range is 16.0 rather than 18.0, the cooldown is 30 rather than 28 ticks,
     * playerAggroSeconds is 15 rather than 20, attackedPricePenalty is 0 rather than 2, and the
     * list has five foods rather than three.
     */
    public static TraderBehaviorConfig defaults() {
        return new TraderBehaviorConfig(
                true,
                false,
                false,
                "auto",
                "",
                4.0D,
                16.0D,
                30,
                false,
                "",
                3.0D,
                4.0D,
                5.0D,
                0.9D,
                false,
                18.0D,
                true,
                3,
                false,
                0.45D,
                240,
                List.of(
                        "minecraft:cooked_beef",
                        "minecraft:cooked_porkchop",
                        "minecraft:cooked_chicken",
                        "minecraft:baked_potato",
                        "minecraft:golden_apple"
                ),
                false,
                1,
                15,
                0.0D,
                0,
                0
        );
    }
}
