/*
 * Runs visiting traders that appear near a player, walk up to them, linger nearby for a set time,
 * then walk away and are ended. onServerTick counts server ticks in static counters. On every move
 * interval it steps each flagged trader in each level from server.m_129785_() through a state
 * machine: water escape, leaving, approaching, returning and idling. On every check interval it
 * may roll one arrival per in-game day in the level from m_129783_(). All per-trader state is kept
 * as tags in each entity's persistent data; the static fields hold only the shared counters and
 * the last rolled day. Public methods force an arrival, force the nearest visitor to leave, or
 * report status to a player.
 */
package com.bravefen.spawn;

import com.bravefen.config.ArrivalConfig;
import com.bravefen.config.TraderConfigLoader;
import com.bravefen.config.TraderProfile;
import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Registered on the Forge event bus, so onServerTick is called for each server tick event. Every
 * member is static and the class keeps no instance state.
 */
@Mod.EventBusSubscriber(modid = "adaptive_traders", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TraderArrivalEvents {
    /**
     * Keys for each trader's state inside its persistent data compound. TAG_ARRIVAL_TRADER is the
     * flag that every trader lookup in this class filters on, so an entity without it is ignored
     * by ticking, status, counting and forced leave.
     */
    private static final String TAG_ARRIVAL_TRADER = "AdaptiveArrivalTrader";
    private static final String TAG_TARGET_PLAYER = "AdaptiveArrivalTargetPlayer";
    private static final String TAG_STAY_TICKS = "AdaptiveArrivalStayTicks";
    private static final String TAG_HAS_MET_PLAYER = "AdaptiveArrivalHasMetPlayer";
    private static final String TAG_IDLE_WANDER_TICKS = "AdaptiveArrivalIdleWanderTicks";
    private static final String TAG_RETURNING_TO_PLAYER = "AdaptiveArrivalReturningToPlayer";
    private static final String TAG_NAV_REFRESH_TICKS = "AdaptiveArrivalNavRefreshTicks";
    private static final String TAG_APPROACH_X = "AdaptiveArrivalApproachX";
    private static final String TAG_APPROACH_Y = "AdaptiveArrivalApproachY";
    private static final String TAG_APPROACH_Z = "AdaptiveArrivalApproachZ";
    private static final String TAG_WATER_TARGET_X = "AdaptiveArrivalWaterTargetX";
    private static final String TAG_WATER_TARGET_Y = "AdaptiveArrivalWaterTargetY";
    private static final String TAG_WATER_TARGET_Z = "AdaptiveArrivalWaterTargetZ";
    private static final String TAG_WATER_TARGET_REFRESH_TICKS = "AdaptiveArrivalWaterTargetRefreshTicks";
    private static final String TAG_LEAVING = "AdaptiveArrivalLeaving";
    private static final String TAG_LEAVE_X = "AdaptiveArrivalLeaveX";
    private static final String TAG_LEAVE_Y = "AdaptiveArrivalLeaveY";
    private static final String TAG_LEAVE_Z = "AdaptiveArrivalLeaveZ";
    private static final String TAG_CUSTOM_LEAVE_REACHED_DISTANCE = "AdaptiveArrivalCustomLeaveReachedDistance";
    private static final String TAG_CUSTOM_LEAVE_DESPAWN_PLAYER_DISTANCE = "AdaptiveArrivalCustomLeaveDespawnPlayerDistance";

    /**
     * Leave tuning. The leave spot lies 56 blocks out, or spawnMaxDistance if that is larger, plus
     * up to 32 more. Coming within 5 blocks of it, or having no eligible player within 96 blocks,
     * ends the trader. The two custom tags can override these last two values per entity.
     */
    private static final double LEAVE_TARGET_MIN_DISTANCE = 56.0;
    private static final double LEAVE_TARGET_EXTRA_DISTANCE = 32.0;
    private static final double LEAVE_REACHED_DISTANCE = 5.0;
    private static final double LEAVE_DESPAWN_PLAYER_DISTANCE = 96.0;
    private static final double LEAVE_SPEED = 0.68;
    /**
     * ARRIVAL_DEFAULT_RUN_SPEED and RETURN_NORMAL_SPEED are used only when the matching config
     * speed is zero or negative. RETURN_FAST_SPEED is used only for the too-far case and ignores
     * config.
     */
    private static final double ARRIVAL_DEFAULT_RUN_SPEED = 0.78;
    private static final double RETURN_FAST_SPEED = 0.78;
    private static final double RETURN_NORMAL_SPEED = 0.58;
    /**
     * These timers are in ticks but drop by the whole move interval on each move pass. With a
     * 40-tick interval, a value of 120 reads 80 and 40 on the next two passes and 0 on the third,
     * when a running path may be replaced.
     */
    private static final int PATH_REFRESH_TICKS = 120;
    /**
     * WATER_ESCAPE_SEARCH_RADIUS is the largest ring findNearestShore scans. A found shore is
     * reused for 60 ticks' worth of passes. The two small values are velocity added per pass
     * toward a shore or across open water.
     */
    private static final int WATER_ESCAPE_SEARCH_RADIUS = 36;
    private static final int WATER_TARGET_REFRESH_TICKS = 60;
    private static final double WATER_ESCAPE_SPEED = 0.70;
    private static final double WATER_DIRECT_SWIM_STRENGTH = 0.055;
    private static final double OPEN_WATER_SWIM_SPEED = 0.045;

    /**
     * These are shared by all levels and traders and are cleared only by resetDailyRollMemory.
     * lastRolledDay holds the in-game day already rolled, or -1 before any roll, which allows at
     * most one arrival roll per day.
     */
    private static int dailyRollCounter = 0;
    private static int moveCounter = 0;
    private static long lastRolledDay = -1L;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase makes each server tick count once; handling both phases
        // would advance the counters twice per tick and halve every interval.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        if (server == null) {
            return;
        }

        ArrivalConfig config = TraderConfigLoader.getArrivalConfig();

        if (!config.enabled) {
            return;
        }

        // Daily arrivals happen only in this level. Movement below walks every level from
        // m_129785_(), so traders spawned elsewhere by forceArrival still move.
        ServerLevel level = server.m_129783_();

        // Config seconds become ticks with a floor of 20. A moveIntervalSeconds of 3 gives 60
        // ticks, and 0 or a negative value gives 20, so a move pass runs at most once per 20
        // ticks.
        int moveIntervalTicks = Math.max(20, config.moveIntervalSeconds * 20);
        int dailyCheckIntervalTicks = Math.max(20, config.checkIntervalSeconds * 20);

        // Intervals are recomputed from the current config on every tick. If a reload shortens an
        // interval below a counter's value, the >= test fires on the next tick.
        moveCounter++;

        if (moveCounter >= moveIntervalTicks) {
            moveCounter = 0;
            for (ServerLevel movingLevel : server.m_129785_()) {
                tickArrivingTraders(movingLevel, moveIntervalTicks, config);
            }
        }

        dailyRollCounter++;

        if (dailyRollCounter >= dailyCheckIntervalTicks) {
            dailyRollCounter = 0;
            tryDailyArrival(level, server, config);
        }
    }

    /**
     * Clears all three statics. The next check may then roll again on the current day, and both
     * intervals restart from zero.
     */
    public static void resetDailyRollMemory() {
        dailyRollCounter = 0;
        moveCounter = 0;
        lastRolledDay = -1L;
    }

    /**
     * Spawns a visitor for this player at once. It skips the day minimum, time-of-day window,
     * chance roll and nearby-trader cap used by daily arrivals. Each failure sends the player a
     * message and returns false. Profile filtering uses the level time divided by 24000 as the
     * day, as tryDailyArrival does.
     */
    public static boolean forceArrival(ServerPlayer player, String profileId) {
        ArrivalConfig config = TraderConfigLoader.getArrivalConfig();
        ServerLevel level = (ServerLevel) player.m_9236_();
        RandomSource random = level.m_213780_();

        TraderProfile profile = chooseForcedProfile(profileId, level.m_46468_() / 24000L, random);

        if (profile == null) {
            player.m_5661_(Component.m_237113_("No valid trader profile found for arrival."), false);
            return false;
        }

        BlockPos spawnPos = findSpawnPosition(level, player, random, config);

        if (spawnPos == null) {
            player.m_5661_(Component.m_237113_("Could not find a valid arrival spawn position."), false);
            return false;
        }

        ConfigurableTraderEntity trader = spawnArrivalTrader(level, player, profile, spawnPos, random, config);

        if (trader == null) {
            player.m_5661_(Component.m_237113_("Failed to create arrival trader."), false);
            return false;
        }

        player.m_5661_(
                Component.m_237113_("Forced arrival started: " + profile.name + " (" + profile.id + ")"),
                false
        );

        return true;
    }

    /**
     * Sends the nearest flagged trader within 128 blocks away. startLeaving ends the trader at
     * once when no leave spot is found, and it messages the player only when announceArrivals is
     * set; this still returns true in both cases.
     */
    public static boolean forceNearestArrivalToLeave(ServerPlayer player) {
        ArrivalConfig config = TraderConfigLoader.getArrivalConfig();
        ServerLevel level = (ServerLevel) player.m_9236_();

        ConfigurableTraderEntity trader = findNearestArrivalTrader(player, 128.0);

        if (trader == null) {
            player.m_5661_(Component.m_237113_("No arrival trader found nearby."), false);
            return false;
        }

        if (trader.getPersistentData().m_128471_(TAG_LEAVING)) {
            player.m_5661_(Component.m_237113_(trader.m_5446_().getString() + " is already leaving."), false);
            return false;
        }

        startLeaving(level, trader, player, config);

        return true;
    }

    /**
     * Lists each live flagged trader within 128 blocks of the player. Each line gives the state,
     * remaining stay and distance, rounded from the square root of the squared m_20280_ value.
     * Returns the number listed, or 0 with a message when none.
     */
    public static int sendArrivalStatus(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();

        AABB box = player.m_20191_().m_82400_(128.0);

        List<ConfigurableTraderEntity> traders = level.m_6443_(
                ConfigurableTraderEntity.class,
                box,
                candidate -> candidate.m_6084_()
                        && candidate.getPersistentData().m_128471_(TAG_ARRIVAL_TRADER)
        );

        if (traders.isEmpty()) {
            player.m_5661_(Component.m_237113_("No arrival traders nearby."), false);
            return 0;
        }

        player.m_5661_(Component.m_237113_("Arrival traders nearby: " + traders.size()), false);

        for (ConfigurableTraderEntity trader : traders) {
            String state = getArrivalStateName(trader);
            int stayTicks = trader.getPersistentData().m_128451_(TAG_STAY_TICKS);
            double distance = Math.sqrt(trader.m_20280_(player));

            player.m_5661_(
                    Component.m_237113_(
                            "- " + trader.m_5446_().getString()
                                    + " | state: " + state
                                    + " | stay left: " + formatTicks(stayTicks)
                                    + " | distance: " + Math.round(distance) + " blocks"
                    ),
                    false
            );
        }

        return traders.size();
    }

    /**
     * Checks run in a fixed priority. A trader that m_20069_() reports as in water shows
     * water_escape even while leaving. One whose met flag is false shows approaching whatever its
     * returning flag says.
     */
    private static String getArrivalStateName(ConfigurableTraderEntity trader) {
        if (trader.m_20069_()) {
            return "water_escape";
        }

        if (trader.getPersistentData().m_128471_(TAG_LEAVING)) {
            return "leaving";
        }

        if (!trader.getPersistentData().m_128471_(TAG_HAS_MET_PLAYER)) {
            return "approaching";
        }

        if (trader.getPersistentData().m_128471_(TAG_RETURNING_TO_PLAYER)) {
            return "returning";
        }

        return "arrived";
    }

    /**
     * Rounds down to whole seconds. 2500 ticks is 125 s, printed as "2m 5s"; 1190 ticks gives
     * "59s"; zero or negative gives "0s".
     */
    private static String formatTicks(int ticks) {
        if (ticks <= 0) {
            return "0s";
        }

        int seconds = ticks / 20;
        int minutes = seconds / 60;
        int restSeconds = seconds % 60;

        if (minutes <= 0) {
            return restSeconds + "s";
        }

        return minutes + "m " + restSeconds + "s";
    }

    /**
     * Daily arrival gate. Example: a level time of 49500 gives day 2 and time of day 1500, which
     * is inside the 1000 to 6000 window, so the roll proceeds if day 2 is at least minDay and not
     * yet rolled.
     */
    private static void tryDailyArrival(ServerLevel level, MinecraftServer server, ArrivalConfig config) {
        long day = level.m_46468_() / 24000L;
        long timeOfDay = level.m_46468_() % 24000L;

        if (day < config.minDay) {
            return;
        }

        if (lastRolledDay == day) {
            return;
        }

        if (timeOfDay < 1000L || timeOfDay > 6000L) {
            return;
        }

        // The day is marked before the chance roll and before any player, profile or spot search.
        // A failed roll or a failed spawn therefore uses up the day. The earlier returns (too
        // early a day, already rolled, outside the window) do not.
        lastRolledDay = day;

        RandomSource random = level.m_213780_();

        // With arrivalChancePerDay 0.25, the arrival goes ahead only when the random double is at
        // or below 0.25.
        if (random.m_188500_() > config.arrivalChancePerDay) {
            return;
        }

        List<ServerPlayer> players = getValidPlayers(server, level);

        if (players.isEmpty()) {
            return;
        }

        // The target is one eligible player chosen uniformly. The cap counts flagged traders
        // around that player only, so traders near other players do not block it.
        ServerPlayer player = players.get(random.m_188503_(players.size()));

        if (countNearbyArrivalTraders(player) >= config.maxNearbyTraders) {
            return;
        }

        TraderProfile profile = chooseProfileForDay(day, random);

        if (profile == null) {
            return;
        }

        BlockPos spawnPos = findSpawnPosition(level, player, random, config);

        if (spawnPos == null) {
            return;
        }

        spawnArrivalTrader(level, player, profile, spawnPos, random, config);
    }

    /**
     * Creates, tags and adds the trader, then sets its first path. A stayDays of 2 gives 48000
     * ticks; 0 or less is raised to one day, 24000. HAS_MET and LEAVING start false and both
     * custom leave overrides are removed. A new trader therefore begins approaching with the
     * default leave distances. Returns null only when entity creation gives null.
     */
    private static ConfigurableTraderEntity spawnArrivalTrader(
            ServerLevel level,
            ServerPlayer player,
            TraderProfile profile,
            BlockPos spawnPos,
            RandomSource random,
            ArrivalConfig config
    ) {
        ConfigurableTraderEntity trader = ModEntities.CONFIGURABLE_TRADER.get().m_20615_(level);

        if (trader == null) {
            return null;
        }

        trader.setProfileId(profile.id);

        // Places the trader at the block centre (+0.5 on x and z) at the surface y found by the
        // caller. The two angle arguments are a random value from 0 to 360 and 0.
        trader.m_7678_(
                spawnPos.m_123341_() + 0.5D,
                spawnPos.m_123342_(),
                spawnPos.m_123343_() + 0.5D,
                random.m_188501_() * 360.0F,
                0.0F
        );

        trader.getPersistentData().m_128379_(TAG_ARRIVAL_TRADER, true);
        trader.getPersistentData().m_128362_(TAG_TARGET_PLAYER, player.m_20148_());
        trader.getPersistentData().m_128405_(TAG_STAY_TICKS, Math.max(1, config.stayDays) * 24000);
        trader.getPersistentData().m_128379_(TAG_HAS_MET_PLAYER, false);
        trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, true);
        trader.getPersistentData().m_128405_(TAG_IDLE_WANDER_TICKS, nextIdleWanderDelay(random, config));
        trader.getPersistentData().m_128405_(TAG_NAV_REFRESH_TICKS, 0);
        trader.getPersistentData().m_128405_(TAG_WATER_TARGET_REFRESH_TICKS, 0);
        trader.getPersistentData().m_128379_(TAG_LEAVING, false);
        trader.getPersistentData().m_128473_(TAG_CUSTOM_LEAVE_REACHED_DISTANCE);
        trader.getPersistentData().m_128473_(TAG_CUSTOM_LEAVE_DESPAWN_PLAYER_DISTANCE);

        // The entity is added before moveToPlayerSmooth runs. force=true makes that call ignore
        // the nav refresh timer, so the first path is set at once.
        level.m_7967_(trader);

        moveToPlayerSmooth(trader, player, getArrivalRunSpeed(config), true, true);

        if (config.announceArrivals) {
            player.m_5661_(
                    Component.m_237113_(profile.name + " is approaching from nearby."),
                    false
            );
        }

        return trader;
    }

    /**
     * Collects flagged traders around each player in the level. Both timers are decremented before
     * the state step, so that step sees values already reduced for this pass. A trader outside the
     * 192-block box of every player in its level is not ticked, so its stay time does not run
     * down.
     */
    private static void tickArrivingTraders(ServerLevel level, int moveIntervalTicks, ArrivalConfig config) {
        Set<UUID> processed = new HashSet<>();

        for (ServerPlayer player : level.m_6907_()) {
            AABB box = player.m_20191_().m_82400_(192.0D);

            // processed.add keeps traders near several players from being ticked twice
            List<ConfigurableTraderEntity> traders = level.m_6443_(
                    ConfigurableTraderEntity.class,
                    box,
                    candidate -> candidate.m_6084_()
                            && candidate.getPersistentData().m_128471_(TAG_ARRIVAL_TRADER)
                            && processed.add(candidate.m_20148_())
            );

            for (ConfigurableTraderEntity trader : traders) {
                tickNavRefresh(trader, moveIntervalTicks);
                tickWaterTargetRefresh(trader, moveIntervalTicks);
                tickSingleArrivalTrader(level, trader, moveIntervalTicks, config);
            }
        }
    }

    /**
     * Per-trader step for one move pass. While m_35306_() holds, the trader is turned toward
     * m_7962_() when that is non-null and held still. An aggressive trader returns with no stop
     * call. In both cases the stay countdown is frozen. Without an eligible target the trader
     * halts. Water escape is checked before leaving and before the stay countdown, so stay time
     * pauses while swimming.
     */
    private static void tickSingleArrivalTrader(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            int moveIntervalTicks,
            ArrivalConfig config
    ) {
        if (trader.m_35306_()) {
            if (trader.m_7962_() != null) {
                trader.m_21563_().m_24960_(trader.m_7962_(), 20.0F, 20.0F);
            }

            stopMoving(trader);
            return;
        }

        if (trader.isTraderAggressive()) {
            return;
        }

        ServerPlayer targetPlayer = findTargetPlayer(level, trader);

        // findTargetPlayer already filters eligibility. This check covers the null returned when
        // the level has no eligible player.
        if (targetPlayer == null || !targetPlayer.m_6084_() || targetPlayer.m_5833_()) {
            stopMoving(trader);
            return;
        }

        if (trader.getPersistentData().m_128471_(TAG_LEAVING)) {
            if (handleWaterEscape(level, trader, targetPlayer, true)) {
                return;
            }

            tickLeavingTrader(level, trader, targetPlayer);
            return;
        }

        if (handleWaterEscape(level, trader, targetPlayer, false)) {
            return;
        }

        // The full interval is subtracted each pass: 48000 stay ticks with a 40-tick interval last
        // 1200 passes. When time runs out the trader starts leaving in this same pass and skips
        // approach and idle logic.
        if (decreaseStayTicks(trader, moveIntervalTicks)) {
            startLeaving(level, trader, targetPlayer, config);
            return;
        }

        boolean hasMetPlayer = trader.getPersistentData().m_128471_(TAG_HAS_MET_PLAYER);
        // m_20280_ gives a squared distance, so its square root is in blocks and can be compared
        // with the config distances.
        double distance = Math.sqrt(trader.m_20280_(targetPlayer));

        if (!hasMetPlayer) {
            tickApproachingPlayer(trader, targetPlayer, distance, config);
            return;
        }

        tickIdleNearPlayer(level, trader, targetPlayer, distance, moveIntervalTicks, config);
    }

    /**
     * Returns true whenever the trader counts as in water, so the caller skips all other movement.
     * It clears sprinting and navigation. A saved shore target is reused while its refresh timer
     * is positive and the spot still passes isGoodSpawnPos; otherwise a new search runs. A found
     * target is saved with a 60-tick refresh and steered toward by both the m_21566_() controller
     * and a direct velocity nudge. With no shore found, the trader swims along the line to or from
     * the player.
     */
    private static boolean handleWaterEscape(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            ServerPlayer targetPlayer,
            boolean leaving
    ) {
        if (!isEntityInWater(level, trader)) {
            return false;
        }

        trader.m_6858_(false);
        trader.m_21573_().m_26573_();

        BlockPos shorePos = getSavedWaterTarget(level, trader);

        if (shorePos == null || trader.getPersistentData().m_128451_(TAG_WATER_TARGET_REFRESH_TICKS) <= 0) {
            shorePos = findNearestShore(level, trader, targetPlayer, leaving);

            if (shorePos != null) {
                trader.getPersistentData().m_128405_(TAG_WATER_TARGET_X, shorePos.m_123341_());
                trader.getPersistentData().m_128405_(TAG_WATER_TARGET_Y, shorePos.m_123342_());
                trader.getPersistentData().m_128405_(TAG_WATER_TARGET_Z, shorePos.m_123343_());
                trader.getPersistentData().m_128405_(TAG_WATER_TARGET_REFRESH_TICKS, WATER_TARGET_REFRESH_TICKS);
            }
        }

        if (shorePos != null) {
            trader.m_21566_().m_6849_(
                    shorePos.m_123341_() + 0.5D,
                    shorePos.m_123342_(),
                    shorePos.m_123343_() + 0.5D,
                    WATER_ESCAPE_SPEED
            );

            swimDirectlyTowardBlock(
                    trader,
                    shorePos,
                    WATER_DIRECT_SWIM_STRENGTH
            );

            return true;
        }

        swimInOpenWater(trader, targetPlayer, leaving);

        return true;
    }

    /**
     * Counts as in water when the fluid state at the trader's block, or at the block below it, is
     * not m_76178_(). A trader standing right above fluid therefore also triggers escape.
     */
    private static boolean isEntityInWater(ServerLevel level, ConfigurableTraderEntity trader) {
        BlockPos pos = trader.m_20183_();

        if (!level.m_6425_(pos).m_76178_()) {
            return true;
        }

        return !level.m_6425_(pos.m_7495_()).m_76178_();
    }

    /**
     * Returns null, which forces a new search, in two cases: no target was ever saved (only the X
     * key is checked), or the saved spot no longer passes isGoodSpawnPos, for example because it
     * is now blocked or holds fluid.
     */
    private static BlockPos getSavedWaterTarget(ServerLevel level, ConfigurableTraderEntity trader) {
        if (!trader.getPersistentData().m_128441_(TAG_WATER_TARGET_X)) {
            return null;
        }

        int x = trader.getPersistentData().m_128451_(TAG_WATER_TARGET_X);
        int y = trader.getPersistentData().m_128451_(TAG_WATER_TARGET_Y);
        int z = trader.getPersistentData().m_128451_(TAG_WATER_TARGET_Z);

        BlockPos pos = new BlockPos(x, y, z);

        if (!isGoodSpawnPos(level, pos)) {
            return null;
        }

        return pos;
    }

    // Scans square rings around the trader for dry standing spots next to water,
    // scored by distance and by how well they match the preferred direction.
    private static BlockPos findNearestShore(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            ServerPlayer targetPlayer,
            boolean leaving
    ) {
        BlockPos traderPos = trader.m_20183_();
        BlockPos playerPos = targetPlayer.m_20183_();
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;

        // The preferred direction points away from the player when leaving and toward the player
        // otherwise. When trader and player nearly coincide (squared length under 0.01), it
        // defaults to +x so the dot product below still gets a unit vector.
        Vec3 preferredDirection;

        if (leaving) {
            preferredDirection = trader.m_20182_().m_82546_(targetPlayer.m_20182_());
        } else {
            preferredDirection = targetPlayer.m_20182_().m_82546_(trader.m_20182_());
        }

        if (preferredDirection.m_82556_() < 0.01D) {
            preferredDirection = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            preferredDirection = preferredDirection.m_82541_();
        }

        // Each radius visits only the ring where |dx| or |dz| equals the radius, which is 8·radius
        // columns: 16 at radius 2 and 288 at radius 36. Columns in unloaded chunks are skipped,
        // and each candidate sits at the heightmap surface of its column.
        for (int radius = 2; radius <= WATER_ESCAPE_SEARCH_RADIUS; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) {
                        continue;
                    }

                    int x = traderPos.m_123341_() + dx;
                    int z = traderPos.m_123343_() + dz;

                    if (!isChunkLoaded(level, x, z)) {
                        continue;
                    }

                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos candidate = new BlockPos(x, y, z);

                    if (!isGoodSpawnPos(level, candidate)) {
                        continue;
                    }

                    if (!hasWaterNearby(level, candidate, 3)) {
                        continue;
                    }

                    double distanceToTraderSqr = blockDistanceSqr(candidate, traderPos);
                    double distanceToPlayerSqr = blockDistanceSqr(candidate, playerPos);

                    Vec3 candidateDirection = new Vec3(
                            candidate.m_123341_() + 0.5D - trader.m_20185_(),
                            0.0D,
                            candidate.m_123343_() + 0.5D - trader.m_20189_()
                    );

                    double directionBonus = 0.0D;

                    if (candidateDirection.m_82556_() > 0.01D) {
                        candidateDirection = candidateDirection.m_82541_();
                        directionBonus = candidateDirection.m_82526_(preferredDirection);
                    }

                    // Lower score wins. Approaching example: a spot 4 blocks from the trader (16
                    // squared) and 10 from the player (100 squared), lying straight toward the
                    // player, scores 16·0.45 + 100·1.35 − 24 = 118.2, so closeness to the player
                    // dominates. When leaving, 0.18 of the squared player distance is subtracted,
                    // favouring spots far from the player.
                    double score;

                    if (leaving) {
                        score = distanceToTraderSqr * 0.75D
                                - distanceToPlayerSqr * 0.18D
                                - directionBonus * 18.0D;
                    } else {
                        score = distanceToTraderSqr * 0.45D
                                + distanceToPlayerSqr * 1.35D
                                - directionBonus * 24.0D;
                    }

                    if (score < bestScore) {
                        bestScore = score;
                        bestPos = candidate;
                    }
                }
            }

            // The best spot is returned as soon as a radius of 8 or more ends with any hit. A hit
            // at radius 3 still lets rings 4 to 8 compete; a first hit at radius 12 returns after
            // ring 12. With no hit by radius 36 the result is null.
            if (bestPos != null && radius >= 8) {
                return bestPos;
            }
        }

        return bestPos;
    }

    /**
     * Squared distance between block coordinates, height included. It is used only to rank shore
     * candidates, so no square root is needed.
     */
    private static double blockDistanceSqr(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dy = a.m_123342_() - b.m_123342_();
        double dz = a.m_123343_() - b.m_123343_();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Scans a (2·radius+1)² square of columns, at pos's height and one block below, and returns on
     * the first fluid state that is not m_76178_(). Radius 3 means 49 columns and up to 98
     * lookups.
     */
    private static boolean hasWaterNearby(ServerLevel level, BlockPos pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos check = pos.m_7918_(dx, 0, dz);

                if (!level.m_6425_(check).m_76178_()) {
                    return true;
                }

                if (!level.m_6425_(check.m_7495_()).m_76178_()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Nudges velocity toward the block centre in the horizontal plane. The target takes the
     * trader's own y, so both the direction and the squared distance have no vertical part.
     * Horizontal velocity keeps 72% and gains strength times the direction. Vertical velocity
     * keeps 80% plus 0.045 when within about 2.45 blocks (sqrt 6) horizontally and below the
     * target y. Otherwise it gains 0.012 when m_20069_() holds, else nothing.
     */
    private static void swimDirectlyTowardBlock(ConfigurableTraderEntity trader, BlockPos targetPos, double strength) {
        Vec3 target = new Vec3(
                targetPos.m_123341_() + 0.5D,
                trader.m_20186_(),
                targetPos.m_123343_() + 0.5D
        );

        Vec3 direction = target.m_82546_(trader.m_20182_());

        if (direction.m_82556_() < 0.01D) {
            return;
        }

        direction = direction.m_82541_();

        Vec3 current = trader.m_20184_();

        double horizontalDistanceSqr = trader.m_20275_(
                targetPos.m_123341_() + 0.5D,
                trader.m_20186_(),
                targetPos.m_123343_() + 0.5D
        );

        double upwardBoost = 0.0D;

        if (horizontalDistanceSqr < 6.0D && trader.m_20186_() < targetPos.m_123342_()) {
            upwardBoost = 0.045D;
        } else if (trader.m_20069_()) {
            upwardBoost = 0.012D;
        }

        trader.m_20334_(
                current.f_82479_ * 0.72D + direction.f_82479_ * strength,
                current.f_82480_ * 0.80D + upwardBoost,
                current.f_82481_ * 0.72D + direction.f_82481_ * strength
        );
    }

    /**
     * Used when no shore is found. The heading is away from the player when leaving, toward the
     * player otherwise, and a random horizontal heading if the two nearly coincide. It clears
     * navigation and aims the controller 12 blocks along the heading at the trader's current
     * height. Each pass it adds 0.045 along the heading with 80% damping, plus 0.010 upward.
     */
    private static void swimInOpenWater(ConfigurableTraderEntity trader, ServerPlayer targetPlayer, boolean leaving) {
        Vec3 direction;

        if (leaving) {
            direction = trader.m_20182_().m_82546_(targetPlayer.m_20182_());
        } else {
            direction = targetPlayer.m_20182_().m_82546_(trader.m_20182_());
        }

        if (direction.m_82556_() < 0.01D) {
            double angle = trader.m_217043_().m_188500_() * Math.PI * 2.0D;
            direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        } else {
            direction = direction.m_82541_();
        }

        double targetX = trader.m_20185_() + direction.f_82479_ * 12.0D;
        double targetY = trader.m_20186_();
        double targetZ = trader.m_20189_() + direction.f_82481_ * 12.0D;

        trader.m_21573_().m_26573_();
        trader.m_21566_().m_6849_(
                targetX,
                targetY,
                targetZ,
                WATER_ESCAPE_SPEED
        );

        Vec3 current = trader.m_20184_();

        trader.m_20334_(
                current.f_82479_ * 0.80D + direction.f_82479_ * OPEN_WATER_SWIM_SPEED,
                current.f_82480_ + 0.010D,
                current.f_82481_ * 0.80D + direction.f_82481_ * OPEN_WATER_SWIM_SPEED
        );
    }

    /**
     * Beyond arrivalRunDistance the trader keeps sprinting toward the player, with force false so
     * the refresh timer limits re-pathing. Within it, the trader is marked as having met the
     * player, stopped and given a fresh wander delay. This is the only place the met flag becomes
     * true.
     */
    private static void tickApproachingPlayer(
            ConfigurableTraderEntity trader,
            ServerPlayer targetPlayer,
            double distance,
            ArrivalConfig config
    ) {
        if (distance > config.arrivalRunDistance) {
            trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, true);

            moveToPlayerSmooth(
                    trader,
                    targetPlayer,
                    getArrivalRunSpeed(config),
                    true,
                    false
            );

            return;
        }

        trader.getPersistentData().m_128379_(TAG_HAS_MET_PLAYER, true);
        trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, false);
        trader.getPersistentData().m_128405_(
                TAG_IDLE_WANDER_TICKS,
                nextIdleWanderDelay(trader.m_217043_(), config)
        );

        stopMoving(trader);
    }

    /**
     * Idle-phase ladder, checked top to bottom. Beyond tooFarDistance the trader sprints back at
     * 0.78. Beyond returnDistance it walks back at return speed. A returning trader stops once
     * within stopReturnDistance, and keeps walking while still farther out. Otherwise it counts
     * down to the next wander.
     */
    private static void tickIdleNearPlayer(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            ServerPlayer targetPlayer,
            double distance,
            int moveIntervalTicks,
            ArrivalConfig config
    ) {
        boolean returning = trader.getPersistentData().m_128471_(TAG_RETURNING_TO_PLAYER);

        // This sets a gap between where returning starts and where it ends. Example:
        // idleMaxDistance 6 and returnDistance 16 give max(8, 12) = 12, so returning starts beyond
        // 16 blocks and ends at 12 or closer.
        double stopReturnDistance = Math.max(
                config.idleMaxDistance + 2.0D,
                config.returnDistance - 4.0D
        );

        if (distance > config.tooFarDistance) {
            trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, true);

            moveToPlayerSmooth(
                    trader,
                    targetPlayer,
                    RETURN_FAST_SPEED,
                    true,
                    false
            );

            return;
        }

        if (distance > config.returnDistance) {
            trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, true);

            moveToPlayerSmooth(
                    trader,
                    targetPlayer,
                    getReturnSpeed(config),
                    false,
                    false
            );

            return;
        }

        if (returning && distance <= stopReturnDistance) {
            trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, false);
            trader.getPersistentData().m_128405_(
                    TAG_IDLE_WANDER_TICKS,
                    nextIdleWanderDelay(trader.m_217043_(), config)
            );

            stopMoving(trader);
            return;
        }

        // Between stopReturnDistance and returnDistance, a returning trader keeps walking, while
        // one that is not returning stays idle there.
        if (returning) {
            moveToPlayerSmooth(
                    trader,
                    targetPlayer,
                    getReturnSpeed(config),
                    false,
                    false
            );

            return;
        }

        // The stored delay drops by the move interval each pass. For example, 150 ticks with a
        // 40-tick interval becomes 110, 70, 30, and then −10 triggers a wander.
        trader.m_6858_(false);

        int wanderTicks = trader.getPersistentData().m_128451_(TAG_IDLE_WANDER_TICKS);
        wanderTicks -= moveIntervalTicks;

        if (wanderTicks > 0) {
            trader.getPersistentData().m_128405_(TAG_IDLE_WANDER_TICKS, wanderTicks);
            return;
        }

        // The next delay is stored before the navigation check. A trader still on a path therefore
        // skips this wander and waits a whole new delay instead of retrying on the next pass.
        trader.getPersistentData().m_128405_(
                TAG_IDLE_WANDER_TICKS,
                nextIdleWanderDelay(trader.m_217043_(), config)
        );

        if (!trader.m_21573_().m_26571_()) {
            return;
        }

        BlockPos idleSpot = findIdleSpotNearPlayer(
                level,
                targetPlayer,
                trader.m_217043_(),
                config
        );

        // When 20 random tries find no good spot, nothing happens until the next delay runs out.
        if (idleSpot != null) {
            trader.m_21573_().m_26519_(
                    idleSpot.m_123341_() + 0.5D,
                    idleSpot.m_123342_(),
                    idleSpot.m_123343_() + 0.5D,
                    config.idleWalkSpeed
            );
        }
    }

    /**
     * Paths to a spot near the player rather than onto the player. The sprint flag is set before
     * the early return, so it updates even when the current path is kept. Unless force is set, a
     * running path is kept while the refresh timer is positive. If no spot is found, navigation
     * targets the player entity itself. Either way the timer restarts at 120.
     */
    private static void moveToPlayerSmooth(
            ConfigurableTraderEntity trader,
            ServerPlayer player,
            double speed,
            boolean sprinting,
            boolean force
    ) {
        trader.m_6858_(sprinting);

        int refreshTicks = trader.getPersistentData().m_128451_(TAG_NAV_REFRESH_TICKS);

        if (!force && !trader.m_21573_().m_26571_() && refreshTicks > 0) {
            return;
        }

        BlockPos approachPos = findApproachPositionNearPlayer(
                (ServerLevel) player.m_9236_(),
                trader,
                player,
                trader.m_217043_()
        );

        if (approachPos == null) {
            trader.m_21573_().m_5624_(player, speed);
            trader.getPersistentData().m_128405_(TAG_NAV_REFRESH_TICKS, PATH_REFRESH_TICKS);
            return;
        }

        trader.getPersistentData().m_128405_(TAG_APPROACH_X, approachPos.m_123341_());
        trader.getPersistentData().m_128405_(TAG_APPROACH_Y, approachPos.m_123342_());
        trader.getPersistentData().m_128405_(TAG_APPROACH_Z, approachPos.m_123343_());

        trader.m_21573_().m_26519_(
                approachPos.m_123341_() + 0.5D,
                approachPos.m_123342_(),
                approachPos.m_123343_() + 0.5D,
                speed
        );

        trader.getPersistentData().m_128405_(TAG_NAV_REFRESH_TICKS, PATH_REFRESH_TICKS);
    }

    /**
     * Tries up to 12 spots 6 to 9 blocks from the player, within ±0.7 radians of the bearing from
     * the player to the trader. Unloaded or unsuitable spots are skipped. Example: a trader due +x
     * of the player gives a base angle of 0, so spots fall within about 40° of +x. Null makes the
     * caller path to the player directly.
     */
    private static BlockPos findApproachPositionNearPlayer(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            ServerPlayer player,
            RandomSource random
    ) {
        BlockPos playerPos = player.m_20183_();
        Vec3 fromPlayerToTrader = trader.m_20182_().m_82546_(player.m_20182_());

        double baseAngle;

        if (fromPlayerToTrader.m_82556_() < 0.01D) {
            baseAngle = random.m_188500_() * Math.PI * 2.0D;
        } else {
            Vec3 normalized = fromPlayerToTrader.m_82541_();
            baseAngle = Math.atan2(normalized.f_82481_, normalized.f_82479_);
        }

        for (int attempt = 0; attempt < 12; attempt++) {
            double angleOffset = (random.m_188500_() - 0.5D) * 1.4D;
            double angle = baseAngle + angleOffset;
            double distance = 6.0D + random.m_188500_() * 3.0D;

            int x = playerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = playerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);

            if (!isChunkLoaded(level, x, z)) {
                continue;
            }

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            if (isGoodSpawnPos(level, pos)) {
                return pos;
            }
        }

        return null;
    }

    /**
     * Zeroing the refresh timer lets the next moveToPlayerSmooth call re-path at once, even
     * without force.
     */
    private static void stopMoving(ConfigurableTraderEntity trader) {
        trader.m_6858_(false);
        trader.m_21573_().m_26573_();
        trader.getPersistentData().m_128405_(TAG_NAV_REFRESH_TICKS, 0);
    }

    /**
     * Both refresh timers count down only while positive and clamp at zero, so 0 stays 0 and means
     * a refresh is allowed. For the water timer, 60 with a 20-tick interval reaches 0 three passes
     * after it was set.
     */
    private static void tickNavRefresh(ConfigurableTraderEntity trader, int moveIntervalTicks) {
        int refreshTicks = trader.getPersistentData().m_128451_(TAG_NAV_REFRESH_TICKS);

        if (refreshTicks > 0) {
            refreshTicks -= moveIntervalTicks;
            trader.getPersistentData().m_128405_(TAG_NAV_REFRESH_TICKS, Math.max(0, refreshTicks));
        }
    }

    private static void tickWaterTargetRefresh(ConfigurableTraderEntity trader, int moveIntervalTicks) {
        int refreshTicks = trader.getPersistentData().m_128451_(TAG_WATER_TARGET_REFRESH_TICKS);

        if (refreshTicks > 0) {
            refreshTicks -= moveIntervalTicks;
            trader.getPersistentData().m_128405_(TAG_WATER_TARGET_REFRESH_TICKS, Math.max(0, refreshTicks));
        }
    }

    /**
     * A non-positive config value falls back to 0.78, and larger values are capped at 0.88: 1.2
     * gives 0.88, while 0.5 stays 0.5.
     */
    private static double getArrivalRunSpeed(ArrivalConfig config) {
        if (config.arrivalRunSpeed <= 0.0D) {
            return ARRIVAL_DEFAULT_RUN_SPEED;
        }

        return Math.min(config.arrivalRunSpeed, 0.88D);
    }

    /**
     * Same rule for the return speed, capped at 0.70: 0.9 gives 0.70, and 0 gives 0.58.
     */
    private static double getReturnSpeed(ArrivalConfig config) {
        if (config.returnWalkSpeed <= 0.0D) {
            return RETURN_NORMAL_SPEED;
        }

        return Math.min(config.returnWalkSpeed, 0.70D);
    }

    /**
     * Picks a leave spot away from the target player. With none found, the trader is ended at once
     * through m_146870_() and no message is sent. Otherwise it sets leaving, clears returning,
     * stores the spot, zeroes both refresh timers and removes the custom overrides. It then walks
     * there at 0.68 without sprinting.
     */
    private static void startLeaving(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            ServerPlayer targetPlayer,
            ArrivalConfig config
    ) {
        BlockPos leavePos = findLeavePosition(level, trader, targetPlayer, trader.m_217043_(), config);

        if (leavePos == null) {
            trader.m_146870_();
            return;
        }

        trader.getPersistentData().m_128379_(TAG_LEAVING, true);
        trader.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, false);
        trader.getPersistentData().m_128405_(TAG_LEAVE_X, leavePos.m_123341_());
        trader.getPersistentData().m_128405_(TAG_LEAVE_Y, leavePos.m_123342_());
        trader.getPersistentData().m_128405_(TAG_LEAVE_Z, leavePos.m_123343_());
        trader.getPersistentData().m_128405_(TAG_NAV_REFRESH_TICKS, 0);
        trader.getPersistentData().m_128405_(TAG_WATER_TARGET_REFRESH_TICKS, 0);
        trader.getPersistentData().m_128473_(TAG_CUSTOM_LEAVE_REACHED_DISTANCE);
        trader.getPersistentData().m_128473_(TAG_CUSTOM_LEAVE_DESPAWN_PLAYER_DISTANCE);

        trader.m_6858_(false);
        trader.m_21573_().m_26519_(
                leavePos.m_123341_() + 0.5D,
                leavePos.m_123342_(),
                leavePos.m_123343_() + 0.5D,
                LEAVE_SPEED
        );

        if (config.announceArrivals) {
            targetPlayer.m_5661_(
                    Component.m_237113_(
                            trader.m_5446_().getString()
                                    + " is leaving. You can still catch them before they go."
                    ),
                    false
            );
        }
    }

    /**
     * The trader is ended in two cases. One is when it gets within the reached distance of the
     * stored spot, height included (default 5, so 25 squared). The other is when no eligible
     * player in the level is within the despawn distance (default 96, so 9216 squared). With no
     * eligible players at all, the nearest distance stays Double.MAX_VALUE and the trader ends.
     * Otherwise the path is re-issued only when m_26571_() is true.
     */
    private static void tickLeavingTrader(ServerLevel level, ConfigurableTraderEntity trader, ServerPlayer targetPlayer) {
        int x = trader.getPersistentData().m_128451_(TAG_LEAVE_X);
        int y = trader.getPersistentData().m_128451_(TAG_LEAVE_Y);
        int z = trader.getPersistentData().m_128451_(TAG_LEAVE_Z);

        double leaveReachedDistance = getCustomLeaveDouble(
                trader,
                TAG_CUSTOM_LEAVE_REACHED_DISTANCE,
                LEAVE_REACHED_DISTANCE
        );

        double leaveDespawnPlayerDistance = getCustomLeaveDouble(
                trader,
                TAG_CUSTOM_LEAVE_DESPAWN_PLAYER_DISTANCE,
                LEAVE_DESPAWN_PLAYER_DISTANCE
        );

        double dx = trader.m_20185_() - (x + 0.5D);
        double dy = trader.m_20186_() - y;
        double dz = trader.m_20189_() - (z + 0.5D);
        double distanceToLeaveTargetSqr = dx * dx + dy * dy + dz * dz;
        double nearestPlayerDistanceSqr = getNearestPlayerDistanceSqr(level, trader);

        if (distanceToLeaveTargetSqr <= leaveReachedDistance * leaveReachedDistance) {
            trader.m_146870_();
            return;
        }

        if (nearestPlayerDistanceSqr > leaveDespawnPlayerDistance * leaveDespawnPlayerDistance) {
            trader.m_146870_();
            return;
        }

        trader.m_6858_(false);

        if (trader.m_21573_().m_26571_()) {
            trader.m_21573_().m_26519_(x + 0.5D, y, z + 0.5D, LEAVE_SPEED);
        }
    }

    /**
     * The override applies only when the key is present and its value is positive. Absent, zero or
     * negative all give the fallback.
     */
    private static double getCustomLeaveDouble(ConfigurableTraderEntity trader, String key, double fallback) {
        if (!trader.getPersistentData().m_128441_(key)) {
            return fallback;
        }

        double value = trader.getPersistentData().m_128459_(key);

        if (value <= 0.0D) {
            return fallback;
        }

        return value;
    }

    /**
     * Nearest among players that pass m_6084_() and not m_5833_(). Returns Double.MAX_VALUE when
     * there are none.
     */
    private static double getNearestPlayerDistanceSqr(ServerLevel level, ConfigurableTraderEntity trader) {
        double bestDistanceSqr = Double.MAX_VALUE;

        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) {
                continue;
            }

            double distanceSqr = trader.m_20280_(player);

            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
            }
        }

        return bestDistanceSqr;
    }

    /**
     * On equal distances the earlier trader in the returned list is kept. Returns null when no
     * live flagged trader is in range.
     */
    private static ConfigurableTraderEntity findNearestArrivalTrader(ServerPlayer player, double radius) {
        AABB box = player.m_20191_().m_82400_(radius);

        List<ConfigurableTraderEntity> traders = player.m_9236_().m_6443_(
                ConfigurableTraderEntity.class,
                box,
                candidate -> candidate.m_6084_()
                        && candidate.getPersistentData().m_128471_(TAG_ARRIVAL_TRADER)
        );

        ConfigurableTraderEntity nearest = null;
        double bestDistanceSqr = Double.MAX_VALUE;

        for (ConfigurableTraderEntity trader : traders) {
            double distanceSqr = trader.m_20280_(player);

            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                nearest = trader;
            }
        }

        return nearest;
    }

    /**
     * The bearing points away from the player, or is random if they coincide, spread by ±0.6
     * radians. Distance is measured from the trader, not the player. spawnMaxDistance 40 gives 56
     * to 88 blocks; 70 gives 70 to 102. It makes up to 40 tries and skips unloaded columns.
     */
    private static BlockPos findLeavePosition(
            ServerLevel level,
            ConfigurableTraderEntity trader,
            ServerPlayer player,
            RandomSource random,
            ArrivalConfig config
    ) {
        Vec3 away = trader.m_20182_().m_82546_(player.m_20182_());

        if (away.m_82556_() < 0.01D) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            away = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        } else {
            away = away.m_82541_();
        }

        double baseAngle = Math.atan2(away.f_82481_, away.f_82479_);

        double minDistance = Math.max(LEAVE_TARGET_MIN_DISTANCE, config.spawnMaxDistance);
        double maxDistance = minDistance + LEAVE_TARGET_EXTRA_DISTANCE;

        for (int attempt = 0; attempt < 40; attempt++) {
            double angleOffset = (random.m_188500_() - 0.5D) * 1.2D;
            double angle = baseAngle + angleOffset;
            double distance = minDistance + random.m_188500_() * (maxDistance - minDistance);

            int x = (int) Math.round(trader.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.round(trader.m_20189_() + Math.sin(angle) * distance);

            if (!isChunkLoaded(level, x, z)) {
                continue;
            }

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            if (isGoodSpawnPos(level, pos)) {
                return pos;
            }
        }

        return null;
    }

    /**
     * The delay is min·20 ticks plus a uniform 0 to randomPart ticks. idleWanderMinSeconds 5 and
     * idleWanderRandomSeconds 10 give 100 + 0..200, so 100 to 300 ticks. A minimum below 1 second
     * becomes 1; a negative random part becomes 0, leaving exactly the minimum.
     */
    private static int nextIdleWanderDelay(RandomSource random, ArrivalConfig config) {
        int min = Math.max(1, config.idleWanderMinSeconds) * 20;
        int randomPart = Math.max(0, config.idleWanderRandomSeconds) * 20;

        return min + random.m_188503_(randomPart + 1);
    }

    /**
     * Stores 0 and returns true once the remaining time reaches or passes zero. For example, 30
     * ticks left with a 40-tick interval ends the stay this pass.
     */
    private static boolean decreaseStayTicks(ConfigurableTraderEntity trader, int moveIntervalTicks) {
        int stayTicks = trader.getPersistentData().m_128451_(TAG_STAY_TICKS);
        stayTicks -= moveIntervalTicks;

        if (stayTicks <= 0) {
            trader.getPersistentData().m_128405_(TAG_STAY_TICKS, 0);
            return true;
        }

        trader.getPersistentData().m_128405_(TAG_STAY_TICKS, stayTicks);
        return false;
    }

    /**
     * Prefers the saved UUID when that player is in this level and eligible. Otherwise it takes
     * the nearest eligible player in the level and writes that player's UUID over the saved
     * target, so the trader keeps following that player afterwards. Returns null when no player
     * qualifies.
     */
    private static ServerPlayer findTargetPlayer(ServerLevel level, ConfigurableTraderEntity trader) {
        if (trader.getPersistentData().m_128403_(TAG_TARGET_PLAYER)) {
            UUID targetUuid = trader.getPersistentData().m_128342_(TAG_TARGET_PLAYER);

            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_20148_().equals(targetUuid)
                        && player.m_6084_()
                        && !player.m_5833_()) {
                    return player;
                }
            }
        }

        ServerPlayer nearest = null;
        double bestDistanceSqr = Double.MAX_VALUE;

        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_()) {
                continue;
            }

            double distanceSqr = trader.m_20280_(player);

            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                nearest = player;
            }
        }

        if (nearest != null) {
            trader.getPersistentData().m_128362_(TAG_TARGET_PLAYER, nearest.m_20148_());
        }

        return nearest;
    }

    /**
     * Takes players from the server list that are in this exact level object and pass m_6084_()
     * and not m_5833_().
     */
    private static List<ServerPlayer> getValidPlayers(MinecraftServer server, ServerLevel level) {
        List<ServerPlayer> result = new ArrayList<>();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_() != level) {
                continue;
            }

            if (!player.m_6084_()) {
                continue;
            }

            if (player.m_5833_()) {
                continue;
            }

            result.add(player);
        }

        return result;
    }

    /**
     * Counts live flagged traders in a box reaching 160 blocks around the player. Since the caller
     * rejects a count >= maxNearbyTraders, a cap of 0 blocks every daily arrival.
     */
    private static int countNearbyArrivalTraders(ServerPlayer player) {
        AABB box = player.m_20191_().m_82400_(160.0D);

        List<ConfigurableTraderEntity> traders = player.m_9236_().m_6443_(
                ConfigurableTraderEntity.class,
                box,
                trader -> trader.m_6084_()
                        && trader.getPersistentData().m_128471_(TAG_ARRIVAL_TRADER)
        );

        return traders.size();
    }

    /**
     * Keeps enabled profiles with a positive weight whose day range covers the day; a negative
     * maxDay means no upper limit. Then it picks by weight. Example weights 3 and 1: the total is
     * 4 and the roll is 0 to 3. Rolls 0–2 fall on the first profile; roll 3 gives 3−3=0, then
     * 0−1=−1, so the second. Returns null when no profile qualifies.
     */
    private static TraderProfile chooseProfileForDay(long day, RandomSource random) {
        List<TraderProfile> candidates = new ArrayList<>();

        for (TraderProfile profile : TraderConfigLoader.getProfiles()) {
            if (!profile.spawnRules.enabled) {
                continue;
            }

            if (profile.spawnRules.weight <= 0) {
                continue;
            }

            if (day < profile.spawnRules.minDay) {
                continue;
            }

            if (profile.spawnRules.maxDay >= 0 && day > profile.spawnRules.maxDay) {
                continue;
            }

            candidates.add(profile);
        }

        if (candidates.isEmpty()) {
            return null;
        }

        int totalWeight = 0;

        for (TraderProfile profile : candidates) {
            totalWeight += Math.max(0, profile.spawnRules.weight);
        }

        int roll = random.m_188503_(Math.max(1, totalWeight));

        for (TraderProfile profile : candidates) {
            roll -= Math.max(0, profile.spawnRules.weight);

            if (roll < 0) {
                return profile;
            }
        }

        return candidates.get(random.m_188503_(candidates.size()));
    }

    /**
     * An explicit id must pass hasProfile, or null is returned with no fallback. A null or blank
     * id uses the day-based pick. If nothing qualifies, it picks uniformly among all profiles
     * except "test_trader" and ids ending in "_guard", ignoring spawn rules. Returns null when
     * even that list is empty.
     */
    private static TraderProfile chooseForcedProfile(String profileId, long day, RandomSource random) {
        if (profileId != null && !profileId.isBlank()) {
            if (!TraderConfigLoader.hasProfile(profileId)) {
                return null;
            }

            return TraderConfigLoader.getProfile(profileId);
        }

        TraderProfile profile = chooseProfileForDay(day, random);

        if (profile != null) {
            return profile;
        }

        List<TraderProfile> fallbackCandidates = new ArrayList<>();

        for (TraderProfile candidate : TraderConfigLoader.getProfiles()) {
            if (candidate.id.equals("test_trader")) {
                continue;
            }
            if (candidate.id.endsWith("_guard")) {
                continue;
            }
            fallbackCandidates.add(candidate);
        }

        if (fallbackCandidates.isEmpty()) {
            return null;
        }

        return fallbackCandidates.get(random.m_188503_(fallbackCandidates.size()));
    }

    /**
     * The minimum is at least 8 and the maximum at least the minimum. The distance is a uniform
     * integer, both ends included: spawnMinDistance 20 and spawnMaxDistance 40 give 20 to 40
     * blocks. It makes up to 40 tries at random angles and skips unloaded columns.
     */
    private static BlockPos findSpawnPosition(
            ServerLevel level,
            ServerPlayer player,
            RandomSource random,
            ArrivalConfig config
    ) {
        BlockPos playerPos = player.m_20183_();

        int minDistance = Math.max(8, config.spawnMinDistance);
        int maxDistance = Math.max(minDistance, config.spawnMaxDistance);

        for (int attempt = 0; attempt < 40; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int distance = minDistance + random.m_188503_(maxDistance - minDistance + 1);

            int x = playerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = playerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);

            if (!isChunkLoaded(level, x, z)) {
                continue;
            }

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            if (isGoodSpawnPos(level, pos)) {
                return pos;
            }
        }

        return null;
    }

    /**
     * The minimum is at least 2 and the maximum at least the minimum, with the distance rounded to
     * whole blocks. idleMinDistance 3 and idleMaxDistance 6 give 3 to 6 blocks from the player. It
     * makes up to 20 tries.
     */
    private static BlockPos findIdleSpotNearPlayer(
            ServerLevel level,
            ServerPlayer player,
            RandomSource random,
            ArrivalConfig config
    ) {
        BlockPos playerPos = player.m_20183_();

        double minDistance = Math.max(2.0D, config.idleMinDistance);
        double maxDistance = Math.max(minDistance, config.idleMaxDistance);

        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int distance = (int) Math.round(minDistance + random.m_188500_() * (maxDistance - minDistance));

            int x = playerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = playerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);

            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);

            if (isGoodSpawnPos(level, pos)) {
                return pos;
            }
        }

        return null;
    }

    /**
     * The y of 64 does not change the chunk column. For example, x 35 and z −1 give chunk (2, −1).
     */
    private static boolean isChunkLoaded(ServerLevel level, int x, int z) {
        ChunkPos chunkPos = new ChunkPos(new BlockPos(x, 64, z));
        return level.m_7232_(chunkPos.f_45578_, chunkPos.f_45579_);
    }

    // Two air blocks on a solid, non-fluid floor, with no fluid at feet or below.
    private static boolean isGoodSpawnPos(ServerLevel level, BlockPos pos) {
        // Every spot search in this class uses this test (spawn, approach, idle, leave, shore),
        // and so does the saved water target check. Changing it changes all of them.
        if (!level.m_8055_(pos).m_60795_()) {
            return false;
        }

        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }

        if (level.m_8055_(pos.m_7495_()).m_60795_()) {
            return false;
        }

        if (!level.m_6425_(pos).m_76178_()) {
            return false;
        }

        if (!level.m_6425_(pos.m_7495_()).m_76178_()) {
            return false;
        }

        return true;
    }
}
