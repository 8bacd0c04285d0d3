/*
 * Checks how trader, arrival, reputation and guard configs are loaded from the config folder.
 * Files are written or edited as plain text and take effect only after /bravefen reload. Results
 * are read back through the list command, TraderConfigLoader, TraderReputationConfigLoader and
 * GuardConfigLoader, covering default values, skipped or broken files and values derived from
 * settings.
 */
package com.bravefen;

import com.bravefen.config.GuardConfigLoader;
import com.bravefen.config.SpawnRulesConfig;
import com.bravefen.config.TraderBehaviorConfig;
import com.bravefen.config.TraderConfigLoader;
import com.bravefen.config.TraderProfile;
import com.bravefen.reputation.TraderReputationConfigLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigLoadingTest extends GameTest {
    private static final String TRADE = "[[trades]]\nbuy = \"minecraft:emerald\"\nsell = \"minecraft:bread\"\n";

    @Test
    void listShowsTheLoadedProfileIds() {
        game.command("/bravefen list");
        assertTrue(game.lastChat().startsWith("Loaded trader profiles: "));
        assertTrue(game.lastChat().contains("test_trader"));
        assertTrue(game.lastChat().contains("bodyguard_guard"));
    }

    @Test
    void reloadPicksUpANewProfileButNotAnExample() {
        // Written before any reload, so the first list must not show merchant: profiles are read
        // only on reload.
        game.writeConfig("traders/merchant.toml", "id = \"merchant\"\n" + TRADE);
        game.writeConfig("traders/peddler.example.toml", "id = \"peddler\"\n" + TRADE);
        game.writeConfig("traders/peddler.latest.toml", "id = \"peddler\"\n" + TRADE);
        game.command("/bravefen list");
        assertFalse(game.lastChat().contains("merchant"));

        game.command("/bravefen reload");
        assertEquals("Adaptive Traders configs reloaded.", game.lastChat());
        game.command("/bravefen list");
        assertTrue(game.lastChat().contains("merchant"));
        // Neither the .example.toml nor the .latest.toml file with id peddler shows up after
        // reload, while merchant does.
        assertFalse(game.lastChat().contains("peddler"));
    }

    @Test
    void aProfileWithNoTradeOfAnyKindIsSkipped() {
        // A profile is kept if it has any kind of trade source: only empty, with no trades and
        // scanning off, is dropped; a scan whitelist alone or dynamic_trades alone is enough.
        game.writeConfig("traders/empty.toml", "id = \"empty\"\nname = \"Empty\"\n[dynamic_scan]\nenabled = false\n");
        game.writeConfig("traders/scanner.toml", "id = \"scanner\"\n[dynamic_scan]\nenabled = true\nwhitelist = [\"minecraft:bone\"]\n");
        game.writeConfig("traders/dealer.toml", "id = \"dealer\"\n[[dynamic_trades]]\nbuy = \"minecraft:bone\"\n");
        game.command("/bravefen reload");
        assertFalse(TraderConfigLoader.hasProfile("empty"));
        assertTrue(TraderConfigLoader.hasProfile("scanner"));
        assertTrue(TraderConfigLoader.hasProfile("dealer"));
    }

    @Test
    void missingSectionsTakeTheirDefaultsAndSpawnRulesDefaultById() {
        // plain.toml has no id line, yet it loads as plain with name plain.
        game.writeConfig("traders/plain.toml", TRADE);
        game.writeConfig("traders/test_trader.toml", "id = \"test_trader\"\n" + TRADE);
        game.writeConfig("traders/camp_guard.toml", "id = \"camp_guard\"\n" + TRADE);
        game.writeConfig("traders/doctor.toml", "id = \"doctor\"\n" + TRADE);
        game.command("/bravefen reload");

        TraderProfile plain = TraderConfigLoader.getProfile("plain");
        assertEquals("plain", plain.name);
        TraderBehaviorConfig behavior = plain.behavior;
        TraderBehaviorConfig defaults = TraderBehaviorConfig.defaults();
        assertEquals(defaults.defenseEnabled, behavior.defenseEnabled);
        assertEquals(defaults.healingFoods, behavior.healingFoods);
        assertEquals(defaults.forgiveHits, behavior.forgiveHits);
        assertFalse(plain.dynamicScan.enabled);
        // Spawn rules default by id: plain gets enabled/4/1, test_trader and camp_guard are
        // disabled with weight 0, and doctor gets enabled/5/2.
        assertSpawnRules(true, 4, 1, plain.spawnRules);
        assertSpawnRules(false, 0, 1, TraderConfigLoader.getProfile("test_trader").spawnRules);
        assertSpawnRules(false, 0, 1, TraderConfigLoader.getProfile("camp_guard").spawnRules);
        assertSpawnRules(true, 5, 2, TraderConfigLoader.getProfile("doctor").spawnRules);
    }

    @Test
    void aBrokenFileIsReportedAndSkippedWhileTheOthersLoad() {
        game.writeConfig("traders/broken.toml", "id = \"broken\n[[trades\n");
        game.writeConfig("traders/merchant.toml", "id = \"merchant\"\n" + TRADE);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // stderr is swapped for a buffer to catch the failure line, and put back in finally so a
        // failing reload cannot leave it redirected.
        System.setErr(new PrintStream(captured, true));
        try {
            game.command("/bravefen reload");
        } finally {
            System.setErr(err);
        }
        assertTrue(captured.toString().contains("Failed to load trader profile: " + game.config("traders/broken.toml")));
        assertFalse(TraderConfigLoader.hasProfile("broken"));
        assertTrue(TraderConfigLoader.hasProfile("merchant"));
        // The broken file is skipped alone: merchant and the default test_trader still load.
        assertTrue(TraderConfigLoader.hasProfile("test_trader"));
    }

    @Test
    void arrivalReputationAndGuardSettingsAreRead() {
        game.editConfig("arrival.toml", "min_day = 1", "min_day = 3");
        game.editConfig("arrival.toml", "stay_days = 2", "stay_days = 4");
        game.editConfig("reputation.toml", "max_score = 100", "max_score = 50");
        game.editConfig("reputation.toml", "trade_reputation_daily_cap = 1", "trade_reputation_daily_cap = -1");
        game.editConfig("guard_arrivals.toml", "owner_revenge_enabled = false", "owner_revenge_enabled = true");
        game.editConfig("guard_arrivals.toml", "owner_trade_block_seconds = 180", "owner_trade_block_seconds = 30");
        game.command("/bravefen reload");

        assertEquals(3, TraderConfigLoader.getArrivalConfig().minDay);
        assertEquals(4, TraderConfigLoader.getArrivalConfig().stayDays);
        assertEquals(50, TraderReputationConfigLoader.getConfig().maxScore);
        assertEquals(-1, TraderReputationConfigLoader.getConfig().tradeReputationDailyCap);
        assertTrue(GuardConfigLoader.isOwnerRevengeEnabled());
        // owner_trade_block_seconds = 30 is read as 30 × 20 = 600 ticks.
        assertEquals(600, GuardConfigLoader.getOwnerTradeBlockTicks());
        // The lookup name "Old Gunsmith" is capitalised but the rule's ownerContains is lowercase,
        // so matching does not depend on case in this example.
        assertEquals("gunsmith", GuardConfigLoader.findRuleForOwnerName("Old Gunsmith").ownerContains);
    }

    private static void assertSpawnRules(boolean enabled, int weight, int minDay, SpawnRulesConfig rules) {
        assertEquals(enabled, rules.enabled);
        assertEquals(weight, rules.weight);
        assertEquals(minDay, rules.minDay);
        // Every profile checked here expects maxDay -1.
        assertEquals(-1, rules.maxDay);
    }
}
