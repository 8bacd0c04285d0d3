/*
 * Keeps the active reputation settings in a static field that starts as defaults, so getConfig()
 * returns usable values before or without any load. loadAll makes sure the config folder exists,
 * writes the template files, then parses reputation.toml with NightConfig. The templates must be
 * written first so that a first run reads the file it has just created. Each key is read on its
 * own with its default as the fallback, and any failure, whether writing the templates or parsing,
 * leaves full defaults in place rather than a partial config.
 */
package com.bravefen.reputation;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

public class TraderReputationConfigLoader {
    /**
     * Replaced as a whole on each load and never mutated, so callers holding an earlier instance
     * keep the old values.
     */
    private static TraderReputationConfig CONFIG = TraderReputationConfig.defaults();

    public static void loadAll() {
        // Resolves to an adaptive_traders folder inside the game's config directory.
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("adaptive_traders");
        loadAll(configDir);
    }

    public static void loadAll(Path configDir) {
        try {
            Files.createDirectories(configDir);
            createDefaultConfig(configDir);
            CONFIG = loadConfig(configDir.resolve("reputation.toml"));
        } catch (IOException e) {
            e.printStackTrace();
            CONFIG = TraderReputationConfig.defaults();
        }
    }

    public static TraderReputationConfig getConfig() {
        return CONFIG;
    }

    private static void createDefaultConfig(Path configDir) throws IOException {
        String content = """
                # Adaptive Traders - Reputation System
                #
                # Reputation is stored per player in the world save.
                # It can affect trader prices and whether traders trust the player.
                
                enabled = true
                
                # Starting reputation for new players.
                default_score = 0
                
                # Reputation clamp.
                min_score = -100
                max_score = 100
                
                # Reputation changes.
                trade_completed_gain = 1
                # Maximum positive reputation gained from normal trades per Minecraft day per trader profile.
                # 1 = only the first completed trade per day gives reputation.
                # 0 = normal trades do not give reputation.
                # -1 = every completed trade gives reputation.
                trade_reputation_daily_cap = 1
                attack_trader_penalty = -10
                kill_bodyguard_penalty = -35
                kill_trader_penalty = -60
                
                # Reputation levels.
                bad_reputation_threshold = -25
                hated_reputation_threshold = -75
                good_reputation_threshold = 25
                trusted_reputation_threshold = 60
                
                # Price effects.
                # Positive values make trades more expensive.
                # Negative values make trades cheaper.
                bad_reputation_price_penalty = 2
                hated_reputation_price_penalty = 5
                good_reputation_discount = 1
                trusted_reputation_discount = 2
                
                # If true, traders refuse to trade with hated players.
                hated_blocks_trading = true
                
                # Prevents reputation from dropping every single hit tick.
                # Example: if 20, hitting the same trader repeatedly only applies attack penalty once every 20 seconds.
                attack_penalty_cooldown_seconds = 20
                
                # Shows small actionbar messages when reputation changes.
                show_reputation_messages = true
                """;

        // Only reputation.toml is read back. It and the example are written only when absent, so
        // user edits survive restarts, and deleting either file restores it from the template.
        Path activeFile = configDir.resolve("reputation.toml");
        Path exampleFile = configDir.resolve("reputation.example.toml");
        Path latestFile = configDir.resolve("reputation.latest.toml");

        if (!Files.exists(activeFile)) {
            Files.writeString(activeFile, content);
        }

        if (!Files.exists(exampleFile)) {
            Files.writeString(exampleFile, content);
        }

        // Always refresh the latest snapshot.
        Files.writeString(latestFile, content);
    }

    private static TraderReputationConfig loadConfig(Path file) {
        // Normally already created by createDefaultConfig, but checked so that a missing file
        // still yields defaults.
        if (!Files.exists(file)) {
            return TraderReputationConfig.defaults();
        }

        // try-with-resources closes the file handle. Any exception from opening or parsing, such
        // as malformed TOML, goes to the catch and returns full defaults.
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).build()) {
            config.load();

            // Arguments follow the constructor's order, with the daily cap right after
            // trade_completed_gain, and each fallback equals the matching value in defaults().
            return new TraderReputationConfig(
                    getBoolean(config, "enabled", true),

                    getInt(config, "default_score", 0),
                    getInt(config, "min_score", -100),
                    getInt(config, "max_score", 100),

                    getInt(config, "trade_completed_gain", 1),
                    getInt(config, "trade_reputation_daily_cap", 1),
                    getInt(config, "attack_trader_penalty", -10),
                    getInt(config, "kill_bodyguard_penalty", -35),
                    getInt(config, "kill_trader_penalty", -60),

                    getInt(config, "bad_reputation_threshold", -25),
                    getInt(config, "hated_reputation_threshold", -75),
                    getInt(config, "good_reputation_threshold", 25),
                    getInt(config, "trusted_reputation_threshold", 60),

                    getInt(config, "bad_reputation_price_penalty", 2),
                    getInt(config, "hated_reputation_price_penalty", 5),
                    getInt(config, "good_reputation_discount", 1),
                    getInt(config, "trusted_reputation_discount", 2),

                    getBoolean(config, "hated_blocks_trading", true),
                    getInt(config, "attack_penalty_cooldown_seconds", 20),
                    getBoolean(config, "show_reputation_messages", true)
            );
        } catch (Exception e) {
            System.err.println("Failed to load reputation config: " + file);
            e.printStackTrace();
            return TraderReputationConfig.defaults();
        }
    }

    /**
     * Accepts any Number and narrows it with intValue: a TOML float 2.7 becomes 2, while a string
     * such as "5" or a missing key returns the fallback.
     */
    private static int getInt(Config config, String key, int fallback) {
        Object value = config.get(key);
        return value instanceof Number number ? number.intValue() : fallback;
    }

    /**
     * Only an actual boolean counts; a quoted "true" or the number 1 gives the fallback.
     */
    private static boolean getBoolean(Config config, String key, boolean fallback) {
        Object value = config.get(key);
        return value instanceof Boolean bool ? bool : fallback;
    }
}
