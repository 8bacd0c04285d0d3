/*
 * Tests trader combat: shooting and melee against zombies, anger after repeated player hits, panic
 * and forgiveness, alerting nearby armed traders, trade refusal, reputation penalties, retreat,
 * line-of-fire checks and healing. Each test builds traders from TOML with a [behavior] section,
 * places them with m_7678_, and reads results from three sources: damage lines sent to `log`
 * through the level's host log, chat messages, and NBT fields read back via m_20240_. Ticks are
 * advanced by hand, so hit timing (10-tick merge window, 20 s penalty cooldown) is exact.
 */
package com.bravefen;

import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.reputation.TraderReputationManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CombatTest extends GameTest {
    private static final String TRADE = "[[trades]]\nbuy = \"minecraft:emerald\"\nsell = \"minecraft:bread\"\n";

    /**
     * Gets one line per damage event, shaped like "Zombie hurt by Gunsmith: 4.0 (16.0/20.0)",
     * because start wires it to the level's host log before each test.
     */
    final List<String> log = new ArrayList<>();

    @BeforeEach
    void start() {
        game.level.setHostLog(log::add);
    }

    private ConfigurableTraderEntity trader(String id, String behavior, double x, double z) {
        // Name is set to the id, so chat and log lines show the id, such as "other refuses..." or
        // "hurt by fighter".
        game.writeConfig("traders/" + id + ".toml", "id = \"" + id + "\"\nname = \"" + id + "\"\n" + TRADE + "[behavior]\n" + behavior);
        game.command("/bravefen reload");
        ConfigurableTraderEntity trader = game.spawn(id);
        trader.m_7678_(x, 64.0D, z, 0.0F, 0.0F);
        return trader;
    }

    private Zombie zombie(double x, double z) {
        Zombie zombie = EntityType.f_20501_.m_20615_(game.level);
        zombie.m_7678_(x, 64.0D, z, 0.0F, 0.0F);
        game.level.m_7967_(zombie);
        return zombie;
    }

    private int reputation(ConfigurableTraderEntity trader) {
        return TraderReputationManager.getReputation(trader, game.player);
    }

    /**
     * Reads the counter from a freshly saved tag, so it shows what would persist, not a separate
     * getter.
     */
    private static int hits(ConfigurableTraderEntity trader) {
        return trader.m_20240_(new CompoundTag()).m_128451_("AdaptiveTraderPlayerHitCount");
    }

    @Test
    void theArmedGunsmithShootsAZombieThenTurnsOnThePlayerWhoHitItTwice() {
        game.enable("gunsmith");
        ConfigurableTraderEntity gunsmith = game.spawn("gunsmith");
        Zombie zombie = zombie(12.5D, 0.5D);
        game.player.setCreative(true);
        assertTrue(game.waitFor(20, () -> !zombie.m_6084_()));
        // One shot took the zombie from 20.0 to 16.0 health, a 4.0 hit.
        assertTrue(log.contains("Zombie hurt by Gunsmith: 4.0 (16.0/20.0)"));

        game.player.setCreative(false);
        // The two hits are a second apart, more than the 10-tick merge window, so both count and
        // the second makes the gunsmith angry.
        game.player.m_5706_(gunsmith);
        game.seconds(1);
        assertNull(gunsmith.getAngryPlayerUUID());
        game.player.m_5706_(gunsmith);
        assertEquals(game.player.m_20148_(), gunsmith.getAngryPlayerUUID());
        assertTrue(game.waitFor(10, () -> game.player.m_21188_() == gunsmith));
        // Only -10 after two hits, because the second falls inside the 20 s penalty cooldown shown
        // in the next test.
        assertEquals(-10, reputation(gunsmith));
    }

    @Test
    void hitsWithinTenTicksCountOnceAndTheAttackPenaltyHasACooldown() {
        ConfigurableTraderEntity trader = trader("merchant", "", 0.5D, 3.0D);
        game.player.m_5706_(trader);
        // Hits exactly 10 ticks apart merge into one: count 1, reputation -10.
        game.ticks(10);
        game.player.m_5706_(trader);
        assertEquals(1, hits(trader));
        assertEquals(-10, reputation(trader));

        // At 11 ticks the next hit counts separately (count 2), but the penalty cooldown holds
        // reputation at -10.
        game.ticks(1);
        game.player.m_5706_(trader);
        assertEquals(2, hits(trader));
        assertEquals(-10, reputation(trader));

        // After 20 s the cooldown has run out, and the next hit costs another 10, giving -20.
        game.seconds(20);
        game.player.m_5706_(trader);
        assertEquals(-20, reputation(trader));

        // In creative mode a hit still raises the count to 3 but leaves reputation at -20.
        game.player.setCreative(true);
        game.seconds(1);
        game.player.m_5706_(trader);
        assertEquals(3, hits(trader));
        assertEquals(-20, reputation(trader));
    }

    @Test
    void aTraderPanicsUntilForgiveHitsThenRetaliatesAndAlertsArmedTradersNearby() {
        String armed = "defense_enabled = true\nretaliate_against_players = true\ndefense_weapon = \"minecraft:iron_sword\"\n";
        ConfigurableTraderEntity trader = trader("victim", armed + "panic_before_defense = true\npanic_seconds = 3\nforgive_hits = 2\ncall_nearby_traders = true\nalert_radius = 30.0\n", 0.5D, 3.0D);
        ConfigurableTraderEntity friend = trader("friend", armed, 3.5D, 3.0D);
        ConfigurableTraderEntity farFriend = trader("far_friend", armed, 60.5D, 3.0D);
        ConfigurableTraderEntity peaceful = trader("peaceful", "retaliate_against_players = true\n", -2.5D, 3.0D);

        // With forgive_hits = 2, the first two hits (11 ticks apart, so both count) keep the
        // trader panicking and not angry; the third ends the panic and starts the fight.
        for (int hit = 1; hit <= 2; hit++) {
            game.player.m_5706_(trader);
            game.ticks(11);
            assertTrue(trader.isPanickingBeforeFight());
            assertNull(trader.getAngryPlayerUUID());
        }
        game.player.m_5706_(trader);
        assertFalse(trader.isPanickingBeforeFight());
        assertEquals(game.player.m_20148_(), trader.getAngryPlayerUUID());
        // friend is 3 blocks away, inside alert_radius 30, and armed, so it is alerted; far_friend
        // at 60 blocks is outside the radius, and peaceful has no defense enabled, so both are
        // left out.
        assertEquals(game.player.m_20148_(), friend.getAngryPlayerUUID());
        assertNull(farFriend.getAngryPlayerUUID());
        assertNull(peaceful.getAngryPlayerUUID());
        assertTrue(game.waitFor(10, () -> game.player.m_21188_() == trader || game.player.m_21188_() == friend));
    }

    @Test
    void tradingIsRefusedAfterTooManyHitsOnlyWhenEnabled() {
        ConfigurableTraderEntity trader = trader("merchant", "", 0.5D, 3.0D);
        for (int hit = 0; hit < 3; hit++) {
            game.player.m_5706_(trader);
            game.ticks(11);
        }
        // With the block left at its default of false, three counted hits still leave the trade
        // menu open.
        assertTrue(game.use(trader) != null);

        game.editConfig("guard_arrivals.toml", "trader_hit_trade_block_enabled = false", "trader_hit_trade_block_enabled = true");
        game.command("/bravefen reload");
        ConfigurableTraderEntity other = trader("other", "", 2.5D, 3.0D);
        for (int hit = 0; hit < 2; hit++) {
            game.player.m_5706_(other);
            game.ticks(11);
        }
        // With the block on, two hits still allow trading; the third hit prints the refusal, and
        // use then returns null with a second message.
        assertTrue(game.use(other) != null);
        game.player.m_5706_(other);
        assertEquals("other refuses to trade with you after being attacked.", game.lastChat());
        assertNull(game.use(other));
        assertEquals("This trader refuses to trade with you right now.", game.lastChat());
    }

    @Test
    void hostileMobsLeaveTheTraderAloneWhenHostileMobsTargetTraderIsFalse() {
        ConfigurableTraderEntity shielded = trader("shielded", "hostile_mobs_target_trader = false\n", 20.5D, 0.5D);
        ConfigurableTraderEntity exposed = trader("exposed", "hostile_mobs_target_trader = true\n", -20.5D, 0.5D);
        Zombie zombie = zombie(22.5D, 0.5D);
        Zombie other = zombie(-22.5D, 0.5D);
        game.player.setCreative(true);

        // The damage call returns false and health stays at 24.0, so zombie damage is refused
        // outright.
        assertFalse(shielded.m_6469_(new DamageSource(zombie, zombie), 5.0F));
        assertEquals(24.0F, shielded.m_21223_());
        zombie.m_6710_(shielded);
        // After m_8107_ runs for the shielded trader, the zombie's m_5448_ is null even though
        // m_6710_ had just set it, so the target is dropped.
        shielded.m_8107_();
        assertNull(zombie.m_5448_());
        assertTrue(game.waitFor(10, () -> exposed.m_21223_() < 24.0F));
        assertEquals(24.0F, shielded.m_21223_());
        // The exposed trader takes damage and records the other zombie as its m_21188_.
        assertSame(other, exposed.m_21188_());
    }

    @Test
    void killingATraderLosesReputationAndHatedPlayersAreRefused() {
        ConfigurableTraderEntity trader = trader("merchant", "", 0.5D, 3.0D);
        game.give("minecraft:iron_sword", 1);
        assertInstanceOf(SwordItem.class, game.player.m_21205_().m_41720_());
        // All four hits land in the same tick with no ticking between them, so they fall in one
        // merge window.
        for (int hit = 0; hit < 4; hit++) {
            game.player.m_5706_(trader);
        }
        assertFalse(trader.m_6084_());
        // The -70 total matches one -10 attack penalty plus the -60 for the kill, shown against a
        // maximum of 100.
        assertTrue(game.chat.contains("Reputation -60 | merchant: -70/100 (Bad) | killed trader"));
    }

    @Test
    void theDefenderSwitchesToItsMeleeWeaponUpCloseAndPutsItsWeaponsBackAfterwards() {
        ConfigurableTraderEntity guard = trader("fighter", "defense_enabled = true\ntrader_targets_hostile_mobs = true\n"
                + "defense_weapon = \"minecraft:crossbow\"\nallow_melee_switch = true\nmelee_weapon = \"minecraft:iron_sword\"\n"
                + "switch_to_melee_distance = 3.0\nranged_retreat_distance = 0.0\n", 0.5D, 10.5D);
        game.player.setCreative(true);
        Zombie zombie = zombie(2.0D, 10.5D);
        game.ticks(2);
        assertTrue(guard.m_21205_().m_150930_(Items.f_42383_));
        assertTrue(game.waitFor(10, () -> !zombie.m_6084_()));
        assertTrue(log.stream().anyMatch(line -> line.startsWith("Zombie hurt by fighter: 8.0")));
        game.ticks(2);
        // Once the zombie is dead, two ticks bring back the ranged weapon and aggression ends.
        assertTrue(guard.m_21205_().m_150930_(Items.f_42717_));
        assertFalse(guard.isTraderAggressive());
    }

    @Test
    void aRangedDefenderRetreatsFromAnEnemyUpClose() {
        ConfigurableTraderEntity archer = trader("archer", "defense_enabled = true\ntrader_targets_hostile_mobs = true\n"
                + "defense_weapon = \"minecraft:bow\"\nranged_retreat_distance = 4.0\nranged_retreat_blocks = 5.0\n", 0.5D, 10.5D);
        game.player.setCreative(true);
        // The zombie starts 3 blocks away, inside ranged_retreat_distance 4.0, so within 5 ticks
        // m_20142_ must be true and the gap must grow by more than 0.2.
        Zombie zombie = zombie(3.5D, 10.5D);
        float start = archer.m_20270_(zombie);
        game.ticks(5);
        assertTrue(archer.m_20142_());
        assertTrue(archer.m_20270_(zombie) > start + 0.2F, "distance " + archer.m_20270_(zombie));
    }

    @Test
    void theDefenderTargetsTheAngryPlayerBeforeHostileMobs() {
        game.enable("gunsmith");
        ConfigurableTraderEntity gunsmith = game.spawn("gunsmith");
        zombie(0.5D, 14.5D);
        gunsmith.forceAngerAt(game.player, 30);
        game.player.m_6034_(-12.0D, 64.0D, 2.0D);
        assertTrue(game.waitFor(10, () -> log.stream().anyMatch(line -> line.contains("hurt by Gunsmith"))));
        // Dev is the player name set in Game.start; the first Gunsmith damage line must name the
        // player, even with a zombie nearby.
        assertTrue(log.stream().filter(line -> line.contains("hurt by Gunsmith")).findFirst().orElseThrow().startsWith("Dev hurt by Gunsmith"));
    }

    @Test
    void theDefenderNeverShootsWhileAFriendlyTraderStandsInTheLine() {
        game.enable("gunsmith");
        ConfigurableTraderEntity gunsmith = game.spawn("gunsmith");
        ConfigurableTraderEntity friendly = trader("friendly", "", 0.0D, 8.0D);
        game.player.m_6034_(0.0D, 64.0D, 16.0D);
        gunsmith.forceAngerAt(game.player, 30);
        for (int tick = 0; tick < 200; tick++) {
            // The friendly trader is moved to the midpoint between gunsmith and player on every
            // tick, so it stays in the line of fire for all 200 ticks (10 s).
            friendly.m_6034_((gunsmith.m_20185_() + game.player.m_20185_()) / 2, 64.0D, (gunsmith.m_20189_() + game.player.m_20189_()) / 2);
            game.ticks(1);
        }
        assertEquals(List.of(), log.stream().filter(line -> line.contains("hurt by Gunsmith")).toList());
        assertTrue(gunsmith.isTraderAggressive());
    }

    @Test
    void aWoundedDefenderEatsTheFirstHealingFoodThatExists() {
        ConfigurableTraderEntity medic = trader("medic", "defense_enabled = true\nretaliate_against_players = true\n"
                + "defense_weapon = \"minecraft:bow\"\nhealing_enabled = true\nhealing_health_percent = 0.5\n"
                + "panic_before_defense = false\nforgive_hits = 0\nhealing_foods = [\"minecraft:no_such_food\", \"minecraft:golden_apple\"]\n", 0.5D, 8.5D);
        medic.m_21153_(10.0F);
        game.player.m_5706_(medic);
        game.ticks(3);
        // Three ticks after the hit, the medic must already be using the off-hand food.
        assertTrue(medic.m_6117_());
        assertEquals(InteractionHand.OFF_HAND, medic.m_7655_());
        assertTrue(medic.m_21206_().m_150930_(Items.f_42436_));
        assertTrue(game.waitFor(5, () -> medic.m_21223_() > 9.0F));
        // The wait stops at the first gain over 9.0; health is then exactly 17.0, with both
        // effects applied and the off hand empty.
        assertEquals(17.0F, medic.m_21223_());
        assertTrue(medic.m_21023_(MobEffects.f_19605_));
        assertTrue(medic.m_21023_(MobEffects.f_19617_));
        assertTrue(medic.m_21206_().m_41619_());
    }
}
