/*
 * Tests the bodyguards of arrival traders through the Game harness, with the gunsmith profile
 * enabled before each test. A test forces a gunsmith arrival to get an owner, then finds the owner
 * and its guards by flags in the persistent data of the listed traders. Guard rules live in
 * guard_arrivals.toml and are changed by text replacement followed by a reload. Edits pile up
 * within a test, so each edit must quote the text as the previous edit left it. The tests cover
 * rule lookup and count rolls, guard movement, retaliation, the guards commands, and what killing
 * a guard costs with and without owner revenge.
 */
package com.bravefen;

import com.bravefen.config.GuardConfigLoader;
import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.reputation.TraderReputationManager;

import java.util.List;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GuardTest extends GameTest {
    @BeforeEach
    void start() {
        game.enable("gunsmith");
    }

    /**
     * Replaces the text from with the text to in guard_arrivals.toml, then reloads so the change
     * takes effect. If from no longer matches what earlier edits left, the rule stays as it was.
     */
    private void setGuardRule(String from, String to) {
        game.editConfig("guard_arrivals.toml", from, to);
        game.command("/bravefen reload");
    }

    /**
     * If several owners exist, the first one in game.traders() order wins, which is why a later
     * arrival in a test is preceded by discarding every trader. If no flagged trader appears,
     * orElseThrow fails the test.
     */
    private ConfigurableTraderEntity owner() {
        game.command("/bravefen arrival force gunsmith");
        return game.traders().stream().filter(trader -> trader.getPersistentData().m_128471_("AdaptiveArrivalTrader")).findFirst().orElseThrow();
    }

    /**
     * Builds a new list on each call, so a list or count taken earlier does not follow later
     * spawns or removals.
     */
    private List<ConfigurableTraderEntity> guards() {
        return game.traders().stream().filter(trader -> trader.getPersistentData().m_128471_("AdaptiveArrivalGuard")).toList();
    }

    /**
     * Clears chat first, so the result holds only the lines this command printed, joined with
     * newlines, as multi-line status output must be matched.
     */
    private String command(String line) {
        game.chat.clear();
        game.command(line);
        return String.join("\n", game.chat);
    }

    @Test
    void anArrivalOwnerGetsGuardsOnceByItsRuleThatRefuseTradingUnlessEnabled() {
        // A chance of 1.0 makes the forced arrival certain to get guards. The 1 to 2 range checked
        // below matches the min_count and max_count of the gunsmith rule that the second test
        // edits.
        setGuardRule("chance = 0.75", "chance = 1.0");
        ConfigurableTraderEntity owner = owner();
        game.seconds(2);
        int count = guards().size();
        assertTrue(count >= 1 && count <= 2, "guards " + count);
        for (ConfigurableTraderEntity guard : guards()) {
            assertEquals("bodyguard_guard", guard.getProfileId());
            assertEquals(owner.m_20148_(), guard.getPersistentData().m_128342_("AdaptiveGuardOwner"));
        }
        // The count taken at the first check must still hold after ten more seconds, so an owner
        // is given guards only once.
        game.seconds(10);
        assertEquals(count, guards().size());

        // game.use gives null when trading is refused, and the reason is the last chat line.
        // Enabling guard_trading_enabled makes the same guard return offers.
        assertNull(game.use(guards().get(0)));
        assertEquals("This bodyguard is not here to trade.", game.lastChat());
        setGuardRule("guard_trading_enabled = false", "guard_trading_enabled = true");
        assertNotNull(game.use(guards().get(0)));
    }

    @Test
    void guardRulesMatchTheOwnerNameRollTheirChanceAndCapTheirCount() {
        // Lookup ignores case and matches a substring, so "The Travelling DOCTOR" finds the doctor
        // rule, while "Baker" matches none.
        GuardConfigLoader.GuardRule rule = GuardConfigLoader.findRuleForOwnerName("The Travelling DOCTOR");
        assertEquals("doctor", rule.ownerContains);
        assertNull(GuardConfigLoader.findRuleForOwnerName("Baker"));
        // A disabled rule is not returned at all: the lookup gives null, not a rule that is
        // switched off.
        setGuardRule("owner_contains = \"gunsmith\"\nenabled = true", "owner_contains = \"gunsmith\"\nenabled = false");
        assertNull(GuardConfigLoader.findRuleForOwnerName("Gunsmith"));

        // A fixed seed of 1 makes the rolls below repeatable from run to run.
        RandomSource random = RandomSource.m_216335_(1L);
        for (int i = 0; i < 50; i++) {
            // With count bounds given as 0 and 9, every one of the 50 rolls must land in 1..5, so
            // a roll is never 0 and never more than 5.
            int capped = new GuardConfigLoader.GuardRule("x", true, 1.0D, 0, 9, "g").rollCount(random);
            assertTrue(capped >= 1 && capped <= 5, "count " + capped);
        }
        // With bounds given as 3 then 2, the roll must give exactly 3.
        assertEquals(3, new GuardConfigLoader.GuardRule("x", true, 1.0D, 3, 2, "g").rollCount(random));

        // The rule is enabled again in the same edit that sets chance 0.0, so the arrival rolls
        // and gets no guards.
        setGuardRule("owner_contains = \"gunsmith\"\nenabled = false\nchance = 0.75", "owner_contains = \"gunsmith\"\nenabled = true\nchance = 0.0");
        owner();
        game.seconds(4);
        assertEquals(0, guards().size());

        // Chance returns to 1.0, but the profile is unknown, so a certain roll must still spawn no
        // guard when its profile can't be found.
        setGuardRule("chance = 0.0\nmin_count = 1\nmax_count = 2\nguard_profile = \"bodyguard_guard\"",
                "chance = 1.0\nmin_count = 1\nmax_count = 2\nguard_profile = \"no_such_guard\"");
        // Discards the earlier owner so that owner() returns the new arrival and the guard count
        // starts from an empty world.
        game.traders().forEach(ConfigurableTraderEntity::m_146870_);
        owner();
        game.seconds(4);
        assertEquals(0, guards().size());
    }

    @Test
    void guardsKeepFormationIdleNearTheOwnerTeleportWhenFarAndVanishWithoutIt() {
        ConfigurableTraderEntity owner = owner();
        // Spawned guards start in approaching_run mode. After six seconds each must be within 24
        // blocks of the owner.
        command("/bravefen guards spawn bodyguard_guard 2");
        assertTrue(command("/bravefen guards status").contains("mode: approaching_run"));
        game.seconds(6);
        for (ConfigurableTraderEntity guard : guards()) {
            assertTrue(guard.m_20270_(owner) <= 24.0F, "guard distance " + guard.m_20270_(owner));
        }
        // Once status reports idle, no guard may stray past 24 blocks within the next wait, so an
        // idle formation stays near the owner.
        assertTrue(game.waitFor(40, () -> command("/bravefen guards status").contains("mode: idle")));
        assertFalse(game.waitFor(20, () -> guards().stream().anyMatch(guard -> guard.m_20270_(owner) > 24.0F)));

        ConfigurableTraderEntity guard = guards().get(0);
        // Moves one guard 100 blocks along x. After game.seconds(2.1) it must be within 8 blocks
        // again, closer than walking that distance would allow.
        guard.m_6034_(owner.m_20185_() + 100.0D, 64.0D, owner.m_20189_());
        game.seconds(2.1);
        assertTrue(guard.m_20270_(owner) <= 8.0F, "guard distance " + guard.m_20270_(owner));

        // With the owner discarded, every guard must be gone within the same short wait.
        owner.m_146870_();
        game.seconds(2.1);
        assertEquals(List.of(), guards());
    }

    @Test
    void guardsTakeOnWhoeverHitTheirOwnerOncePerHurt() {
        ConfigurableTraderEntity owner = owner();
        command("/bravefen guards spawn bodyguard_guard 1");
        ConfigurableTraderEntity guard = guards().get(0);
        game.seconds(2.1);
        // No anger before the owner is hit, so guards do not pick targets unprompted.
        assertNull(guard.getAngryPlayerUUID());
        game.player.m_5706_(owner);
        game.seconds(2.1);
        assertEquals(game.player.m_20148_(), guard.getAngryPlayerUUID());
        // The guard keeps the owner's hurt timestamp beside its target. After its combat memory is
        // cleared, the stored timestamp stops the same hurt from angering it again.
        assertEquals(owner.m_21213_(), guard.getPersistentData().m_128451_("AdaptiveGuardOwnerHurtTimestamp"));
        guard.clearCombatMemoryFor(game.player);
        game.seconds(2.1);
        assertNull(guard.getAngryPlayerUUID());
    }

    @Test
    void guardsCommandsSpawnListAndClearAsTheGuideNamesThem() throws java.io.IOException {
        // Both messages are given when no owner is near, which is also why the status check finds
        // no bodyguards.
        assertEquals("No arrival trader owner found nearby.", command("/bravefen guards spawn"));
        assertEquals("No bodyguards nearby.", command("/bravefen guards status"));
        owner();
        assertEquals("Unknown guard profile: nosuch", command("/bravefen guards spawn nosuch"));
        // With no arguments, spawn gives one guard, and the owner's name appears in the reply. A
        // count of 6 is rejected by the argument's maximum of 5 before the command runs.
        assertEquals("Spawned 1 guard(s) for Gunsmith.", command("/bravefen guards spawn"));
        assertEquals("Spawned 3 guard(s) for Gunsmith.", command("/bravefen guards spawn bodyguard_guard 3"));
        assertEquals("Integer must not be more than 5, found 6", command("/bravefen guards spawn bodyguard_guard 6"));
        String status = command("/bravefen guards status");
        // The status count of 4 is the 1 plus 3 guards spawned above. Each guard line starts in an
        // approaching_ mode, so only that prefix is checked.
        assertTrue(status.startsWith("Bodyguards nearby: 4\n- Bodyguard | owner: Gunsmith | mode: approaching_"), status);
        assertEquals("Removed 4 bodyguard(s).", command("/bravefen guards clear"));
        assertEquals("No bodyguards nearby.", command("/bravefen guards status"));

        // The generated README must list the three guards subcommands in this order, each on its
        // own line, and must not contain the phrase arrival guards.
        String guide = java.nio.file.Files.readString(game.config("README.md"));
        assertTrue(guide.contains("/bravefen guards spawn <profile> <count>\n/bravefen guards status\n/bravefen guards clear\n"));
        assertFalse(guide.contains("arrival guards"));
    }

    @Test
    void killingAGuardWithOwnerRevengeMakesTheOwnerChaseRefuseTradingAndLeave() {
        // Turns on owner revenge, which is off in the default rule; the last test relies on that
        // default.
        setGuardRule("owner_revenge_enabled = false", "owner_revenge_enabled = true");
        ConfigurableTraderEntity owner = owner();
        command("/bravefen guards spawn bodyguard_guard 1");
        ConfigurableTraderEntity guard = guards().get(0);
        game.give("minecraft:iron_sword", 1);
        game.seconds(6);
        // Four hits with the iron sword given above must kill the guard, which costs 35 reputation
        // with the owner.
        for (int hit = 0; hit < 4; hit++) {
            game.player.m_5706_(guard);
        }
        assertFalse(guard.m_6084_());
        assertEquals(-35, TraderReputationManager.getReputation(owner, game.player));
        // The owner records the killer as its revenge target and becomes angry at them, so use is
        // refused with the trader's refusal line.
        assertEquals(game.player.m_20148_(), owner.getPersistentData().m_128342_("AdaptiveGuardOwnerRevengeTarget"));
        assertEquals(game.player.m_20148_(), owner.getAngryPlayerUUID());
        assertNull(game.use(owner));
        assertEquals("This trader refuses to trade with you right now.", game.lastChat());

        List<String> log = new java.util.ArrayList<>();
        // Captures host log lines to check that the owner actually hurt the player, who is named
        // Dev, while it chases them.
        game.level.setHostLog(log::add);
        assertTrue(game.waitFor(60, () -> game.chat.contains("Gunsmith wants nothing to do with you. You killed their bodyguard.")));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Dev hurt by Gunsmith")));
        // After the parting message the owner is flagged as leaving. Its trade block ticks must
        // drop over the next 4.1 seconds, unless the owner has already gone.
        assertTrue(owner.getPersistentData().m_128471_("AdaptiveArrivalLeaving"));
        int blockTicks = owner.getPersistentData().m_128451_("AdaptiveGuardOwnerTradeBlockTicks");
        game.seconds(4.1);
        assertTrue(!owner.m_6084_() || owner.getPersistentData().m_128451_("AdaptiveGuardOwnerTradeBlockTicks") < blockTicks);
    }

    @Test
    void withoutOwnerRevengeKillingAGuardOnlyCostsReputation() {
        ConfigurableTraderEntity owner = owner();
        command("/bravefen guards spawn bodyguard_guard 1");
        ConfigurableTraderEntity guard = guards().get(0);
        game.give("minecraft:iron_sword", 1);
        for (int hit = 0; hit < 4; hit++) {
            game.player.m_5706_(guard);
        }
        assertFalse(guard.m_6084_());
        assertEquals(-35, TraderReputationManager.getReputation(owner, game.player));
        // Without revenge, the kill costs the same 35 reputation, but the owner stores no revenge
        // target, still trades, and stays calm.
        assertFalse(owner.getPersistentData().m_128441_("AdaptiveGuardOwnerRevengeTarget"));
        assertNotNull(game.use(owner));
        assertNull(owner.getAngryPlayerUUID());
    }
}
