/*
 * Loads arrival-guard settings from guard_arrivals.toml, in an adaptive_traders folder under the
 * Forge config directory, into static fields and a static rule list, and writes default files
 * first. Each public getter calls ensureLoaded, so the first access runs loadAll once and later
 * calls read the cached state until loadAll runs again. loadAll writes the bodyguard_guard profile
 * files, then the guard config files, then parses the config. It reloads TraderConfigLoader when
 * that profile was just created or is unknown to it. findRuleForOwnerName picks a rule by owner
 * name, and GuardRule.rollCount turns its range into a count.
 */
package com.bravefen.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLPaths;

public class GuardConfigLoader {
    /**
     * Rules in file order, including disabled ones, which findRuleForOwnerName skips; loadAll
     * clears the list first, so a reload replaces it instead of appending.
     */
    private static final List<GuardRule> RULES = new ArrayList<>();
    /**
     * Becomes true after any load attempt, even one that failed with an IOException, so
     * ensureLoaded does not retry by itself; only a direct loadAll call does.
     */
    private static boolean loaded = false;

    /**
     * These start at the same values loadGuardConfig falls back to for missing keys, but loadAll
     * does not reset them, so if parsing stops partway the values already read stay in effect.
     */
    private static boolean guardTradingEnabled = false;
    private static boolean ownerRevengeEnabled = false;
    /**
     * Seconds are turned into ticks only in the getters, after clamping to at least 1.
     */
    private static int ownerRevengeSeconds = 45;
    private static int ownerTradeBlockSeconds = 180;

    private static boolean traderHitTradeBlockEnabled = false;
    private static int traderHitTradeBlockHits = 2;
    private static int traderHitTradeBlockSeconds = 180;

    public static void ensureLoaded() {
        if (!loaded) {
            loadAll();
        }
    }

    /**
     * Order matters: the profile files are written before the trader reload check that depends on
     * them, and guard_arrivals.toml is written before it is parsed, so a first run loads the
     * default rules.
     */
    public static void loadAll() {
        RULES.clear();

        Path configDir = FMLPaths.CONFIGDIR.get().resolve("adaptive_traders");

        try {
            Files.createDirectories(configDir);

            boolean createdActiveGuardProfile = createDefaultGuardProfile(configDir);
            createDefaultGuardConfig(configDir);
            loadGuardConfig(configDir.resolve("guard_arrivals.toml"));
            // Set before the trader reload, so any ensureLoaded call reached during that reload
            // returns without starting another load.
            loaded = true;

            if (createdActiveGuardProfile || !TraderConfigLoader.hasProfile("bodyguard_guard")) {
                // Refresh trader profiles so newly-created guard templates become available immediately.
                TraderConfigLoader.loadAll();
            }
        } catch (IOException e) {
            // When the failure came before parsing, RULES stays empty because it was cleared
            // above, and the scalar settings keep their previous values.
            e.printStackTrace();
            loaded = true;
        }
    }

    /**
     * Returns true only when the active bodyguard_guard.toml was missing and got written, which
     * loadAll uses to decide on a trader reload.
     */
    private static boolean createDefaultGuardProfile(Path configDir) throws IOException {
        Path tradersDir = configDir.resolve("traders");
        Files.createDirectories(tradersDir);

        // The same text goes to three files below. Only the latest copy is rewritten every time,
        // so the active file keeps any user edits while the latest file always shows this built-in
        // version.
        String content = """
                id = "bodyguard_guard"
                name = "Bodyguard"
                skin = ""

                [spawn_rules]
                enabled = false
                weight = 0
                min_day = 1
                max_day = -1

                [[trades]]
                buy = "minecraft:emerald"
                buy_count = 64
                sell = "minecraft:shield"
                sell_count = 1
                max_uses = 1
                xp = 0
                price_multiplier = 0.0

                [dynamic_scan]
                enabled = false
                mode = "off"
                modid = ""
                tag = ""
                sell = "minecraft:emerald"
                normal_buy_count = 16
                normal_sell_count = 1
                bulk_buy_count = 64
                bulk_sell_count = 5
                max_offers = 0
                max_uses = 1
                xp = 0
                price_multiplier = 0.0
                whitelist = []
                blacklist = []

                [behavior]
                hostile_mobs_target_trader = true
                trader_targets_hostile_mobs = true
                defense_enabled = true

                defense_mode = "auto"
                defense_weapon = "minecraft:crossbow"
                defense_damage = 4.0
                defense_range = 18.0
                defense_cooldown_ticks = 28

                allow_melee_switch = true
                melee_weapon = "minecraft:iron_sword"
                switch_to_melee_distance = 3.0

                ranged_retreat_distance = 4.0
                ranged_retreat_blocks = 5.0
                ranged_accuracy = 0.9

                call_nearby_traders = true
                alert_radius = 18.0

                panic_before_defense = false
                panic_seconds = 0

                healing_enabled = true
                healing_health_percent = 0.45
                healing_cooldown_ticks = 240

                healing_foods = [
                  "minecraft:cooked_beef",
                  "minecraft:cooked_porkchop",
                  "minecraft:golden_apple"
                ]

                retaliate_against_players = true
                forgive_hits = 1
                player_aggro_seconds = 20

                sale_chance = 0.0
                sale_discount = 0
                attacked_price_penalty = 2
                """;

        Path activeFile = tradersDir.resolve("bodyguard_guard.toml");
        Path exampleFile = tradersDir.resolve("bodyguard_guard.example.toml");
        Path latestFile = tradersDir.resolve("bodyguard_guard.latest.toml");

        boolean createdActive = false;
        if (!Files.exists(activeFile)) {
            Files.writeString(activeFile, content);
            createdActive = true;
        }

        // The example copy is written once and then left alone.
        if (!Files.exists(exampleFile)) {
            Files.writeString(exampleFile, content);
        }

        Files.writeString(latestFile, content);
        return createdActive;
    }

    /**
     * Same pattern as the profile: guard_arrivals.toml is created only when missing, while
     * guard_arrivals.latest.toml is overwritten with this text on every load.
     */
    private static void createDefaultGuardConfig(Path configDir) throws IOException {
        String content = """
                # Adaptive Traders - Arrival Guards

                # Can players trade with bodyguards?
                # Default false because guards are not real traders.
                guard_trading_enabled = false

                # If true, owner can avenge a killed bodyguard.
                # Default false because some packs may want passive traders.
                owner_revenge_enabled = false

                # How long owner actively chases/attacks the killer.
                owner_revenge_seconds = 45

                # How long owner refuses to trade after his guard was killed.
                owner_trade_block_seconds = 180

                # If true, ordinary traders can refuse trade after being hit too many times.
                # Default false.
                trader_hit_trade_block_enabled = false
                trader_hit_trade_block_hits = 2
                trader_hit_trade_block_seconds = 180

                [[rules]]
                owner_contains = "gunsmith"
                enabled = true
                chance = 0.75
                min_count = 1
                max_count = 2
                guard_profile = "bodyguard_guard"

                [[rules]]
                owner_contains = "doctor"
                enabled = true
                chance = 0.45
                min_count = 1
                max_count = 1
                guard_profile = "bodyguard_guard"

                [[rules]]
                owner_contains = "scavenger"
                enabled = true
                chance = 0.25
                min_count = 1
                max_count = 1
                guard_profile = "bodyguard_guard"
                """;

        Path file = configDir.resolve("guard_arrivals.toml");
        Path latestFile = configDir.resolve("guard_arrivals.latest.toml");

        if (!Files.exists(file)) {
            Files.writeString(file, content);
        }

        Files.writeString(latestFile, content);
    }

    private static void loadGuardConfig(Path file) {
        // A missing file leaves all settings and RULES as they were; loadAll has normally just
        // created it.
        if (!Files.exists(file)) {
            return;
        }

        // Try-with-resources closes the file config, and any exception while reading is caught
        // below and printed instead of reaching loadAll.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).build()) {
            config.load();

            guardTradingEnabled = getBoolean(config, "guard_trading_enabled", false);
            ownerRevengeEnabled = getBoolean(config, "owner_revenge_enabled", false);
            ownerRevengeSeconds = getInt(config, "owner_revenge_seconds", 45);
            ownerTradeBlockSeconds = getInt(config, "owner_trade_block_seconds", 180);

            traderHitTradeBlockEnabled = getBoolean(config, "trader_hit_trade_block_enabled", false);
            traderHitTradeBlockHits = getInt(config, "trader_hit_trade_block_hits", 2);
            traderHitTradeBlockSeconds = getInt(config, "trader_hit_trade_block_seconds", 180);

            // A file without a rules array leaves RULES empty but keeps the scalar settings just
            // read.
            List<? extends Config> rules = config.get("rules");

            if (rules == null) {
                return;
            }

            for (Config ruleConfig : rules) {
                String ownerContains = getString(ruleConfig, "owner_contains", "");
                // A rule without an enabled key defaults to false, so it is stored but never
                // matched; a missing chance defaults to 0.0.
                boolean enabled = getBoolean(ruleConfig, "enabled", false);
                double chance = getDouble(ruleConfig, "chance", 0.0D);
                int minCount = getInt(ruleConfig, "min_count", 1);
                int maxCount = getInt(ruleConfig, "max_count", 1);
                String guardProfile = getString(ruleConfig, "guard_profile", "bodyguard_guard");

                if (ownerContains.isBlank()) {
                    continue;
                }

                // The matcher is stored lower-cased and findRuleForOwnerName lower-cases the owner
                // name too, so owner_contains = "GunSmith" still matches an owner called "Old
                // Gunsmith".
                RULES.add(new GuardRule(
                        ownerContains.toLowerCase(),
                        enabled,
                        chance,
                        minCount,
                        maxCount,
                        guardProfile
                ));
            }
        } catch (Exception e) {
            // Rules added and settings read before the failure remain loaded.
            System.err.println("Failed to load guard arrival config: " + file);
            e.printStackTrace();
        }
    }

    /**
     * Returns the first enabled rule, in file order, whose matcher is a substring of the
     * lower-cased owner name, or null when none matches; a disabled earlier rule does not block a
     * later one. With the default rules, "Scavenger Gunsmith" gets the gunsmith rule because it
     * comes first in the file. A null ownerName throws NullPointerException at toLowerCase.
     */
    public static GuardRule findRuleForOwnerName(String ownerName) {
        ensureLoaded();

        String lower = ownerName.toLowerCase();

        for (GuardRule rule : RULES) {
            if (!rule.enabled || !lower.contains(rule.ownerContains)) {
                continue;
            }

            return rule;
        }

        return null;
    }

    public static boolean isGuardTradingEnabled() {
        ensureLoaded();
        return guardTradingEnabled;
    }

    public static boolean isOwnerRevengeEnabled() {
        ensureLoaded();
        return ownerRevengeEnabled;
    }

    /**
     * Clamps to at least 1 second and multiplies by 20: 45 gives 900, while 0 or a negative value
     * gives 20.
     */
    public static int getOwnerRevengeTicks() {
        ensureLoaded();
        return Math.max(1, ownerRevengeSeconds) * 20;
    }

    public static int getOwnerTradeBlockTicks() {
        ensureLoaded();
        return Math.max(1, ownerTradeBlockSeconds) * 20;
    }

    public static boolean isTraderHitTradeBlockEnabled() {
        ensureLoaded();
        return traderHitTradeBlockEnabled;
    }

    /**
     * Clamped to at least 1, so a configured 0 or less returns 1.
     */
    public static int getTraderHitTradeBlockHits() {
        ensureLoaded();
        return Math.max(1, traderHitTradeBlockHits);
    }

    public static int getTraderHitTradeBlockTicks() {
        ensureLoaded();
        return Math.max(1, traderHitTradeBlockSeconds) * 20;
    }

    /**
     * These readers return the fallback whenever the key is missing or holds another type, so
     * chance = "0.5" written as a string yields the fallback 0.0 rather than an error.
     */
    private static String getString(Config config, String key, String fallback) {
        Object value = config.get(key);
        if (value instanceof String string) return string;
        return fallback;
    }

    private static int getInt(Config config, String key, int fallback) {
        Object value = config.get(key);
        // Any number is accepted and truncated by intValue, so max_count = 2.9 reads as 2.
        if (value instanceof Number number) return number.intValue();
        return fallback;
    }

    private static double getDouble(Config config, String key, double fallback) {
        Object value = config.get(key);
        if (value instanceof Number number) return number.doubleValue();
        return fallback;
    }

    private static boolean getBoolean(Config config, String key, boolean fallback) {
        Object value = config.get(key);
        if (value instanceof Boolean bool) return bool;
        return fallback;
    }

    /**
     * One guard rule as read from the file. chance is stored unclamped, and minCount and maxCount
     * are bounded only when rollCount runs.
     */
    public static class GuardRule {
        public final String ownerContains;
        public final boolean enabled;
        public final double chance;
        public final int minCount;
        public final int maxCount;
        public final String guardProfile;

        public GuardRule(
                String ownerContains,
                boolean enabled,
                double chance,
                int minCount,
                int maxCount,
                String guardProfile
        ) {
            this.ownerContains = ownerContains;
            this.enabled = enabled;
            this.chance = chance;
            this.minCount = minCount;
            this.maxCount = maxCount;
            this.guardProfile = guardProfile;
        }

        /**
         * Clamps min into 1..5 and max into min..5, then adds min to what m_188503_ returns for
         * the span max - min + 1. The default gunsmith rule (1, 2) gives min 1 and span 2.
         * minCount 0 with maxCount 9 becomes min 1, max 5, span 5. A maxCount below minCount
         * collapses the span to 1.
         */
        public int rollCount(RandomSource random) {
            int min = Math.max(1, Math.min(5, minCount));
            int max = Math.max(min, Math.min(5, maxCount));
            return min + random.m_188503_(max - min + 1);
        }
    }
}
