/*
 * Drives the trader-arrival feature through chat commands on a live Game: forced and daily
 * arrivals, the spawn ring, weighted profile choice, the stay/return/leave cycle, water escape and
 * survival of state across a restart. Each test first enables the gunsmith profile, so a forced
 * arrival has a profile to use. The helpers read arrival traders by the AdaptiveArrivalTrader flag
 * in persistent data and read the status command's reply from a chat list cleared beforehand. Time
 * moves only through game.seconds, game.ticks and game.waitFor, so each assertion sees the world
 * exactly as the ticks before it left it.
 */
package com.bravefen;

import com.bravefen.entity.ConfigurableTraderEntity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArrivalTest extends GameTest {
    @BeforeEach
    void start() {
        game.enable("gunsmith");
    }

    /**
     * Returns the first flagged arrival, so callers must clear any earlier traders first or get(0)
     * may return an older one; it throws if the command spawned nothing.
     */
    private ConfigurableTraderEntity forceArrival() {
        game.command("/bravefen arrival force gunsmith");
        return arrivals().get(0);
    }

    private List<ConfigurableTraderEntity> arrivals() {
        return game.traders().stream().filter(trader -> trader.getPersistentData().m_128471_("AdaptiveArrivalTrader")).toList();
    }

    /**
     * Chat is cleared first so the joined text holds only the lines written by this status
     * command, not leftovers that contains() checks could match by mistake.
     */
    private String status() {
        game.chat.clear();
        game.command("/bravefen arrival status");
        return String.join("\n", game.chat);
    }

    /**
     * Always returns true so it can lead a && chain inside waitFor, placing the player again at
     * the given offset on every polled tick before the other checks run.
     */
    private boolean playerAt(ConfigurableTraderEntity trader, double distance) {
        game.player.m_6034_(trader.m_20185_() + distance, 64.0D, trader.m_20189_());
        return true;
    }

    /**
     * Square root of what m_20280_ returns, giving the figure the tests compare against block
     * ranges such as 42 to 66.
     */
    private double distance(ConfigurableTraderEntity trader) {
        return Math.sqrt(trader.m_20280_(game.player));
    }

    @Test
    void spawnPutsTheNamedArmedTraderTwoBlocksAheadAndRefusesUnknownProfiles() {
        ConfigurableTraderEntity gunsmith = game.spawn("gunsmith");
        assertEquals("Spawned trader: gunsmith", game.lastChat());
        assertEquals(0.0D, gunsmith.m_20185_(), 1.0E-6D);
        assertEquals(2.0D, gunsmith.m_20189_(), 1.0E-6D);
        assertEquals("Gunsmith", gunsmith.m_5446_().getString());
        assertTrue(gunsmith.m_21205_().m_150930_(Items.f_42717_));

        // An unknown id must only print an error: the count staying at 1 shows no second trader
        // was spawned.
        game.command("/bravefen spawn nosuch");
        assertEquals("Unknown trader profile: nosuch", game.lastChat());
        assertEquals(1, game.traders().size());
        // Tab completion lists test_trader and bodyguard_guard without any enable call, so those
        // profiles are loaded by default.
        List<String> completions = game.server.m_129892_().complete(game.player.m_20203_(), "/bravefen spawn ");
        assertTrue(completions.containsAll(List.of("gunsmith", "test_trader", "bodyguard_guard")));
    }

    @Test
    void aForcedArrivalSpawnsFarAwayAndApproaches() {
        game.command("/bravefen arrival force nosuch");
        assertEquals("No valid trader profile found for arrival.", game.lastChat());

        // The approach message is checked with contains, not lastChat, because the "Forced arrival
        // started" line is written after it.
        ConfigurableTraderEntity trader = forceArrival();
        assertTrue(game.chat.contains("Gunsmith is approaching from nearby."));
        assertEquals("Forced arrival started: Gunsmith (gunsmith)", game.lastChat());
        assertTrue(distance(trader) >= 42.0D && distance(trader) <= 66.0D, "distance " + distance(trader));
        // With the default stay_days = 2, the stay is 2 × 24000 = 48000 ticks, or 2400 s at 20
        // ticks per second, which prints as 40m 0s.
        assertTrue(status().contains("- Gunsmith | state: approaching | stay left: 40m 0s | distance: "));

        // Up to 600 ticks for the trader to walk in from the 42 to 66 block ring and set its
        // met-player flag.
        assertTrue(game.waitFor(30, () -> trader.getPersistentData().m_128471_("AdaptiveArrivalHasMetPlayer")));
        assertTrue(distance(trader) <= 10.0D, "distance " + distance(trader));
        assertTrue(status().contains("state: arrived"));
    }

    @Test
    void arrivalsSpawnOnlyOnDryGroundWithinTheConfiguredRing() {
        // Ten rounds sample several random spawn points; m_146870_ is applied to every trader
        // after each round so the next forceArrival reads the new one.
        for (int i = 0; i < 10; i++) {
            double distance = distance(forceArrival());
            assertTrue(distance >= 42.0D && distance <= 66.0D, "distance " + distance);
            game.traders().forEach(ConfigurableTraderEntity::m_146870_);
        }
        // Once the water is placed, forcing must fail with a message and leave no trader, rather
        // than spawn one in the water.
        game.level.putWater(0, 0, 80);
        game.command("/bravefen arrival force gunsmith");
        assertEquals("Could not find a valid arrival spawn position.", game.lastChat());
        assertEquals(List.of(), game.traders());
    }

    @Test
    void theDailyArrivalRollsOnceADayInTheMorningFromMinDayUpToMaxNearbyTraders() {
        // A 1 s check interval means each two-second step (40 ticks) runs at least one roll, and a
        // chance of 1.0 makes each allowed roll succeed.
        game.editConfig("arrival.toml", "check_interval_seconds = 30", "check_interval_seconds = 1");
        game.editConfig("arrival.toml", "arrival_chance_per_day = 0.35", "arrival_chance_per_day = 1.0");
        game.editConfig("arrival.toml", "min_day = 1", "min_day = 5");
        game.command("/bravefen reload");

        // 4 × 24000 + 2000 = 98000 falls on day 4, before min_day 5, so no trader may arrive.
        game.level.m_8615_(4 * 24000L + 2000L);
        game.seconds(2);
        assertEquals(0, arrivals().size());

        // Day 5 is allowed, but an offset of 7000 into the day is outside the morning window, so
        // there is still no arrival.
        game.level.m_8615_(5 * 24000L + 7000L);
        game.seconds(2);
        assertEquals(0, arrivals().size());

        // Setting the value back to 5 × 24000 + 2000 puts day 5 in its morning, and the one
        // arrival happens; the next two seconds add none because the day has already rolled.
        game.level.m_8615_(5 * 24000L + 2000L);
        game.seconds(2);
        assertEquals(1, arrivals().size());
        assertEquals("gunsmith", arrivals().get(0).getProfileId());
        game.seconds(2);
        assertEquals(1, arrivals().size());

        for (int day = 6; day <= 7; day++) {
            game.level.m_8615_(day * 24000L + 2000L);
            game.seconds(2);
        }
        // Days 6 and 7 each roll, but the count stops at 2 because max_nearby_traders = 2.
        assertEquals(2, arrivals().size());

        // With the chance at 0.0, raising the cap to 5 still gives no arrival on day 8, so the
        // chance, not the cap, blocked this one.
        game.editConfig("arrival.toml", "arrival_chance_per_day = 1.0", "arrival_chance_per_day = 0.0");
        game.editConfig("arrival.toml", "max_nearby_traders = 2", "max_nearby_traders = 5");
        game.command("/bravefen reload");
        game.level.m_8615_(8 * 24000L + 2000L);
        game.seconds(2);
        assertEquals(2, arrivals().size());
    }

    @Test
    void theArrivingProfileIsChosenBySpawnRuleWeightsAndDays() {
        String trade = "[[trades]]\nbuy = \"minecraft:emerald\"\nsell = \"minecraft:bread\"\n";
        // Writing traders/gunsmith.toml replaces the copy enabled in start, so the gunsmith now
        // has weight 9 and min_day 3.
        game.writeConfig("traders/gunsmith.toml", "id = \"gunsmith\"\n" + trade + "[spawn_rules]\nweight = 9\nmin_day = 3\n");
        game.writeConfig("traders/tinker.toml", "id = \"tinker\"\n" + trade + "[spawn_rules]\nweight = 1\nmin_day = 1\n");
        game.writeConfig("traders/early.toml", "id = \"early\"\n" + trade + "[spawn_rules]\nweight = 5\nmax_day = 1\n");
        game.writeConfig("traders/off.toml", "id = \"off\"\n" + trade + "[spawn_rules]\nenabled = false\nweight = 50\n");
        game.writeConfig("traders/zero.toml", "id = \"zero\"\n" + trade + "[spawn_rules]\nweight = 0\n");
        game.command("/bravefen reload");

        // On day 3, early (max_day 1), off (disabled) and zero (weight 0) are all excluded,
        // leaving gunsmith 9 and tinker 1, so about 90 of 100 picks should be gunsmith; the floor
        // of 75 leaves room for random spread.
        game.level.m_8615_(3 * 24000L);
        int gunsmiths = 0;
        for (int i = 0; i < 100; i++) {
            // Without a profile id, force picks the profile by spawn rules instead of by name.
            game.command("/bravefen arrival force");
            ConfigurableTraderEntity trader = arrivals().get(0);
            assertTrue(List.of("gunsmith", "tinker").contains(trader.getProfileId()), trader.getProfileId());
            gunsmiths += trader.getProfileId().equals("gunsmith") ? 1 : 0;
            game.traders().forEach(ConfigurableTraderEntity::m_146870_);
        }
        assertTrue(gunsmiths >= 75, "gunsmiths " + gunsmiths);
    }

    @Test
    void anArrivedTraderWandersNearbyReturnsWhenThePlayerGoesFarAndLeavesAfterItsStay() {
        game.editConfig("arrival.toml", "stay_days = 2", "stay_days = 1");
        game.command("/bravefen reload");
        ConfigurableTraderEntity trader = forceArrival();
        assertTrue(game.waitFor(30, () -> status().contains("state: arrived")));
        // The trader must stay within 30 blocks for a whole minute of wandering.
        assertFalse(game.waitFor(60, () -> distance(trader) > 30.0D));

        // At 27 blocks the state becomes returning with m_20142_ false; moving the player to 50
        // blocks must turn m_20142_ on, so the gap decides which way it returns.
        assertTrue(game.waitFor(2.1, () -> playerAt(trader, 27.0D) && status().contains("state: returning") && !trader.m_20142_()));
        assertTrue(game.waitFor(2.1, () -> playerAt(trader, 50.0D) && trader.m_20142_()));
        assertTrue(game.waitFor(30, () -> distance(trader) <= 20.0D));

        // stay_days = 1 is 24000 ticks, which is exactly the 1200 s allowed here, hence the check
        // that the value is at least 24000 afterwards.
        assertTrue(game.waitFor(1200, () -> trader.getPersistentData().m_128471_("AdaptiveArrivalLeaving")));
        assertTrue(game.level.m_46467_() >= 24000L);
        assertTrue(game.chat.contains("Gunsmith is leaving. You can still catch them before they go."));
        assertTrue(game.waitFor(60, () -> !trader.m_6084_()));
        assertEquals("No arrival traders nearby.", status());
    }

    @Test
    void leaveMakesTheNearestArrivalTraderLeaveAndItVanishesFarFromPlayers() {
        // Asked before any arrival exists, leave must only report that none was found.
        game.command("/bravefen arrival leave");
        assertEquals("No arrival trader found nearby.", game.lastChat());
        ConfigurableTraderEntity trader = forceArrival();
        game.command("/bravefen arrival leave");
        assertEquals("Gunsmith is leaving. You can still catch them before they go.", game.lastChat());
        game.command("/bravefen arrival leave");
        assertEquals("Gunsmith is already leaving.", game.lastChat());
        assertTrue(status().contains("state: leaving"));

        // 150 blocks away plus 42 ticks is enough for a leaving trader to vanish.
        game.player.m_6034_(trader.m_20185_() + 150.0D, 64.0D, trader.m_20189_());
        game.seconds(2.1);
        assertFalse(trader.m_6084_());
    }

    @Test
    void aTraderInWaterSwimsToTheShore() {
        ConfigurableTraderEntity trader = forceArrival();
        // The status is read with no tick after the water is placed, so the water_escape state is
        // reported straight away.
        game.level.putWater((int) Math.floor(trader.m_20185_()), (int) Math.floor(trader.m_20189_()), 4);
        assertTrue(status().contains("state: water_escape"));
        game.seconds(10);
        assertFalse(trader.m_20069_());
    }

    @Test
    void anArrivalTraderKeepsItsStateAcrossSavingAndLoading() {
        ConfigurableTraderEntity trader = forceArrival();
        // The two hits are 20 ticks apart, more than the 10-tick window in which hits count once,
        // so the hit count reaches 2.
        game.seconds(3);
        game.player.m_5706_(trader);
        game.seconds(1);
        game.player.m_5706_(trader);
        // The tag is saved before restart, because `trader` belongs to the stopped server and
        // cannot be compared with the reloaded world.
        CompoundTag before = trader.m_20240_(new CompoundTag());
        game.restart();

        // The reloaded trader is matched by m_20148_; it throws if the restart lost it.
        ConfigurableTraderEntity loaded = game.traders().stream().filter(t -> t.m_20148_().equals(trader.m_20148_())).findFirst().orElseThrow();
        CompoundTag after = loaded.m_20240_(new CompoundTag());
        assertEquals("gunsmith", loaded.getProfileId());
        for (String key : new String[] {"AdaptiveTraderPlayerHitCount", "AdaptiveTraderPricePenaltyTicks", "AdaptiveTraderAngryTicks"}) {
            assertEquals(before.m_128451_(key), after.m_128451_(key), key);
        }
        assertEquals(2, after.m_128451_("AdaptiveTraderPlayerHitCount"));
        // After restart the player object is new, so this equality shows the angry-player value
        // saved as m_20148_ still matches the restarted player's m_20148_.
        assertEquals(game.player.m_20148_(), after.m_128342_("AdaptiveTraderAngryPlayer"));
        assertEquals(before.m_128469_("ForgeData"), after.m_128469_("ForgeData"));
        assertTrue(status().contains("- Gunsmith | state: approaching"));
    }
}
