/*
 * Gives arrival traders bodyguard escorts and drives owners and guards from the server tick. Every
 * TICK_INTERVAL ticks, owners near players get revenge, trade-block and one-time guard-creation
 * handling, and then guards near players protect, follow or idle around their owner. All state
 * lives in each entity's persistent data under the tag constants: guards find their owner by a
 * stored UUID, and each countdown drops by TICK_INTERVAL per cycle. A guard's death writes revenge
 * fields on its owner, and tickOwnerRevenge acts on them, ending by sending the owner away from
 * the killer.
 */
package com.bravefen.spawn;

import com.bravefen.config.GuardConfigLoader;
import com.bravefen.config.TraderConfigLoader;
import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.registry.ModEntities;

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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "adaptive_traders", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TraderGuardEvents {

    /**
     * Owner-side keys. Only owners carrying the arrival flag and not the guard flag are scanned,
     * and the leave and met-player flags decide whether guards use travel formation.
     */
    private static final String TAG_ARRIVAL_TRADER = "AdaptiveArrivalTrader";
    private static final String TAG_HAS_MET_PLAYER = "AdaptiveArrivalHasMetPlayer";
    private static final String TAG_RETURNING_TO_PLAYER = "AdaptiveArrivalReturningToPlayer";
    private static final String TAG_LEAVING = "AdaptiveArrivalLeaving";
    private static final String TAG_LEAVE_X = "AdaptiveArrivalLeaveX";
    private static final String TAG_LEAVE_Y = "AdaptiveArrivalLeaveY";
    private static final String TAG_LEAVE_Z = "AdaptiveArrivalLeaveZ";
    /**
     * Both custom leave distances are written only by startOwnerRejectedLeave, as fixed values of
     * 4 and 42.
     */
    private static final String TAG_CUSTOM_LEAVE_REACHED_DISTANCE = "AdaptiveArrivalCustomLeaveReachedDistance";
    private static final String TAG_CUSTOM_LEAVE_DESPAWN_PLAYER_DISTANCE = "AdaptiveArrivalCustomLeaveDespawnPlayerDistance";
    /**
     * Set before the rule is checked, so each owner gets at most one automatic guard roll in its
     * lifetime, whether or not guards result.
     */
    private static final String TAG_GUARDS_CREATED = "AdaptiveArrivalGuardsCreated";

    /**
     * Guard-side keys. TAG_GUARD_OWNER holds the owner UUID that findOwner resolves each cycle.
     */
    private static final String TAG_GUARD = "AdaptiveArrivalGuard";
    private static final String TAG_GUARD_OWNER = "AdaptiveGuardOwner";
    private static final String TAG_GUARD_IDLE_TICKS = "AdaptiveGuardIdleTicks";
    private static final String TAG_GUARD_NAV_REFRESH_TICKS = "AdaptiveGuardNavRefreshTicks";
    private static final String TAG_GUARD_SLOT = "AdaptiveGuardSlot";
    /**
     * Stores the owner hurt timestamp the guard last reacted to, so one hit on the owner triggers
     * a single protect reaction.
     */
    private static final String TAG_OWNER_HURT_TIMESTAMP = "AdaptiveGuardOwnerHurtTimestamp";
    private static final String TAG_OWNER_REVENGE_TARGET = "AdaptiveGuardOwnerRevengeTarget";
    private static final String TAG_OWNER_REVENGE_TICKS = "AdaptiveGuardOwnerRevengeTicks";
    /**
     * Trade-block countdown in game ticks; any value above zero makes isTradeBlockedByGuardSystem
     * return true.
     */
    private static final String TAG_OWNER_TRADE_BLOCK_TICKS = "AdaptiveGuardOwnerTradeBlockTicks";
    private static final String TAG_OWNER_REVENGE_ATTACK_COOLDOWN = "AdaptiveGuardOwnerRevengeAttackCooldown";

    /**
     * Period of the main logic in server ticks. Every tick-based countdown here is reduced by this
     * amount once per cycle, so a 100-tick block lasts three cycles: 100, 60, 20, 0.
     */
    private static final int TICK_INTERVAL = 40;
    /**
     * Half-size of the box built around each player; only owners and guards inside some player's
     * box are processed.
     */
    private static final double OWNER_SCAN_RADIUS = 192.0D;

    /**
     * Follow bands measured from guard to owner. Above 24 blocks guards catch up, above 13 idle
     * guards walk back, and below 4 an idle guard that is still navigating is left alone.
     */
    private static final double FOLLOW_MIN_DISTANCE = 4.0D;
    private static final double FOLLOW_SOFT_DISTANCE = 13.0D;
    private static final double FOLLOW_HARD_DISTANCE = 24.0D;
    /**
     * Beyond this distance a guard is placed straight back beside its owner instead of pathing.
     */
    private static final double TELEPORT_DISTANCE = 80.0D;

    /**
     * Path speeds used while the owner is idle; IDLE_SPEED is used for short wander moves.
     */
    private static final double WALK_SPEED = 0.55D;
    private static final double FAST_SPEED = 0.78D;
    private static final double IDLE_SPEED = 0.42D;

    /**
     * Path speeds used while the owner is traveling; CATCH_UP is used only beyond
     * FOLLOW_HARD_DISTANCE.
     */
    private static final double TRAVEL_WALK_SPEED = 0.62D;
    private static final double TRAVEL_RUN_SPEED = 0.82D;
    private static final double TRAVEL_CATCH_UP_SPEED = 0.90D;

    /**
     * Minimum ticks between non-forced path recalculations, checked in moveGuardToFormation and
     * counted down by tickGuardNavRefresh.
     */
    private static final int NAV_REFRESH_TICKS = 60;
    private static final int TRAVEL_NAV_REFRESH_TICKS = 40;
    /**
     * Idle wander delays are IDLE_MIN_TICKS plus a random draw bounded by IDLE_RANDOM_TICKS + 1.
     */
    private static final int IDLE_MIN_TICKS = 120;
    private static final int IDLE_RANDOM_TICKS = 200;

    /**
     * A hurt timestamp on the owner older than this many ticks no longer makes guards attack.
     */
    private static final int OWNER_PROTECT_MEMORY_TICKS = 600;

    /**
     * Shared by every level and not saved, so the cycle restarts its count after a server restart.
     */
    private static int tickCounter = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase keeps the counter from advancing twice per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        // Loads guard config before the counter check, so config is ready on the first tick even
        // though the logic runs only every 40th.
        GuardConfigLoader.ensureLoaded();

        tickCounter++;

        // Ticks 1 to 39 return here; the 40th resets the counter and runs the cycle.
        if (tickCounter < TICK_INTERVAL) return;
        tickCounter = 0;

        for (ServerLevel level : server.m_129785_()) {
            // Owners go first, so revenge and leave flags set this cycle are already visible when
            // guards decide between travel and idle movement.
            tickArrivalOwners(level);
            tickGuards(level);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only guard-tagged traders with a stored owner matter; a trader with no guard flag dying
        // does nothing here.
        if (!(event.getEntity() instanceof ConfigurableTraderEntity deadGuard)) return;
        if (!deadGuard.getPersistentData().m_128471_(TAG_GUARD)) return;
        if (!deadGuard.getPersistentData().m_128403_(TAG_GUARD_OWNER)) return;
        if (!GuardConfigLoader.isOwnerRevengeEnabled()) return;
        if (!(deadGuard.m_9236_() instanceof ServerLevel level)) return;

        // The owner is looked up by UUID in the guard's own level, so an owner in another level is
        // not found and no revenge is set.
        var owner = level.m_8791_(deadGuard.getPersistentData().m_128342_(TAG_GUARD_OWNER));
        if (!(owner instanceof ConfigurableTraderEntity ownerTrader)) return;

        // Prefers the entity that caused the damage and falls back to the guard's m_21188_ value;
        // a non-living source leaves the fallback to decide.
        Entity source = event.getSource().m_7639_();
        LivingEntity attacker = null;
        if (source instanceof LivingEntity living) attacker = living;
        if (attacker == null) attacker = deadGuard.m_21188_();
        if (attacker == null || !attacker.m_6084_()) return;
        // Kills by the owner itself, and by players that pass m_7500_ or m_5833_, never start
        // revenge.
        if (attacker.m_20148_().equals(ownerTrader.m_20148_())) return;
        if (attacker instanceof Player player && (player.m_7500_() || player.m_5833_())) return;

        ownerTrader.getPersistentData().m_128362_(TAG_OWNER_REVENGE_TARGET, attacker.m_20148_());
        // Revenge and trade-block countdowns start from their configured values, and cooldown 0
        // lets the owner's first swing in range happen at once.
        ownerTrader.getPersistentData().m_128405_(TAG_OWNER_REVENGE_TICKS, GuardConfigLoader.getOwnerRevengeTicks());
        ownerTrader.getPersistentData().m_128405_(TAG_OWNER_TRADE_BLOCK_TICKS, GuardConfigLoader.getOwnerTradeBlockTicks());
        ownerTrader.getPersistentData().m_128405_(TAG_OWNER_REVENGE_ATTACK_COOLDOWN, 0);

        if (attacker instanceof Player player) {
            // Anger lasts the revenge ticks in seconds but at least 15: 200 ticks gives 10, raised
            // to 15, while 600 ticks gives 30.
            ownerTrader.forceAngerAt(player, Math.max(15, GuardConfigLoader.getOwnerRevengeTicks() / 20));
        }
    }

    /**
     * Blocks trading when a guard is asked and guard trading is off in config, or when the
     * trader's trade-block countdown is still positive.
     */
    public static boolean isTradeBlockedByGuardSystem(ConfigurableTraderEntity trader) {
        GuardConfigLoader.ensureLoaded();

        if (trader.getPersistentData().m_128471_(TAG_GUARD) && !GuardConfigLoader.isGuardTradingEnabled()) {
            return true;
        }

        return trader.getPersistentData().m_128451_(TAG_OWNER_TRADE_BLOCK_TICKS) > 0;
    }

    /**
     * Tests the same two conditions in the same order as isTradeBlockedByGuardSystem, so the text
     * matches the rule that blocked; the last line covers a call when neither holds.
     */
    public static String getTradeBlockReason(ConfigurableTraderEntity trader) {
        if (trader.getPersistentData().m_128471_(TAG_GUARD) && !GuardConfigLoader.isGuardTradingEnabled()) {
            return "This bodyguard is not here to trade.";
        }

        if (trader.getPersistentData().m_128451_(TAG_OWNER_TRADE_BLOCK_TICKS) > 0) {
            return "This trader refuses to trade with you right now.";
        }

        return "Trading is blocked.";
    }

    /**
     * Blocks trading with a non-guard trader once a player's hits exceed the configured count.
     * With a threshold of 3, hits 1 to 3 return early and the fourth sets the countdown.
     */
    public static void onTraderHitByPlayer(ConfigurableTraderEntity trader, Player player, int hitCount) {
        GuardConfigLoader.ensureLoaded();

        if (trader.getPersistentData().m_128471_(TAG_GUARD)) return;
        if (!GuardConfigLoader.isTraderHitTradeBlockEnabled()) return;
        if (hitCount <= GuardConfigLoader.getTraderHitTradeBlockHits()) return;

        // Overwrites any running countdown instead of adding to it, so repeated hits restart the
        // full block duration.
        trader.getPersistentData().m_128405_(TAG_OWNER_TRADE_BLOCK_TICKS, GuardConfigLoader.getTraderHitTradeBlockTicks());
        // The action-bar message is sent only when the level's f_46443_ flag is false.
        if (!trader.m_9236_().f_46443_) {
            player.m_5661_(Component.m_237113_(trader.m_5446_().getString() + " refuses to trade with you after being attacked."), true);
        }
    }

    /**
     * Spawns guards for the arrival owner nearest the player within 128 blocks. Returns how many
     * spawned, or 0 with a chat message when no owner or no such profile exists.
     */
    public static int forceSpawnGuardsForNearest(ServerPlayer player, String guardProfile, int count) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        ConfigurableTraderEntity owner = findNearestArrivalOwner(player, 128.0D);

        if (owner == null) {
            player.m_5661_(Component.m_237113_("No arrival trader owner found nearby."), false);
            return 0;
        }

        if (!TraderConfigLoader.hasProfile(guardProfile)) {
            player.m_5661_(Component.m_237113_("Unknown guard profile: " + guardProfile), false);
            return 0;
        }

        // Clamps the requested count to 1..5, so 0 becomes 1 and 9 becomes 5; spawnGuards applies
        // the same clamp.
        int safeCount = Math.max(1, Math.min(5, count));
        int spawned = spawnGuards(level, owner, guardProfile, safeCount, true);
        player.m_5661_(Component.m_237113_("Spawned " + spawned + " guard(s) for " + owner.m_5446_().getString() + "."), false);
        return spawned;
    }

    /**
     * Lists every guard-tagged trader within 128 blocks with owner name, owner mode and distance,
     * and returns the number listed.
     */
    public static int sendGuardStatus(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        AABB box = player.m_20191_().m_82400_(128.0D);

        List<ConfigurableTraderEntity> guards = level.m_6443_(
                ConfigurableTraderEntity.class,
                box,
                candidate -> candidate.m_6084_()
                        && candidate.getPersistentData().m_128471_(TAG_GUARD)
        );

        if (guards.isEmpty()) {
            player.m_5661_(Component.m_237113_("No bodyguards nearby."), false);
            return 0;
        }

        player.m_5661_(Component.m_237113_("Bodyguards nearby: " + guards.size()), false);

        for (ConfigurableTraderEntity guard : guards) {
            ConfigurableTraderEntity owner = findOwner(level, guard);
            String ownerName = owner == null ? "missing" : owner.m_5446_().getString();
            // A guard whose owner cannot be resolved reads as owner "missing", mode "orphan" and
            // distance 0.
            String mode = owner == null ? "orphan" : getOwnerTravelMode(owner);
            // m_20280_ gives a squared distance, so a value of 100 shows as 10 blocks.
            double distance = owner == null ? 0.0D : Math.sqrt(guard.m_20280_(owner));

            player.m_5661_(
                    Component.m_237113_(
                            "- " + guard.m_5446_().getString()
                                    + " | owner: " + ownerName
                                    + " | mode: " + mode
                                    + " | distance: " + Math.round(distance) + " blocks"
                    ),
                    false
            );
        }

        return guards.size();
    }

    /**
     * Removes every live guard-tagged trader within 128 blocks regardless of owner, and returns
     * how many were removed.
     */
    public static int clearGuardsNear(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        AABB box = player.m_20191_().m_82400_(128.0D);

        List<ConfigurableTraderEntity> guards = level.m_6443_(
                ConfigurableTraderEntity.class,
                box,
                candidate -> candidate.m_6084_()
                        && candidate.getPersistentData().m_128471_(TAG_GUARD)
        );

        int count = guards.size();

        for (ConfigurableTraderEntity guard : guards) {
            guard.m_146870_();
        }

        player.m_5661_(Component.m_237113_("Removed " + count + " bodyguard(s)."), false);
        return count;
    }

    /**
     * Runs revenge, then trade-block countdown, then one-time guard creation for each arrival
     * owner near any player.
     */
    private static void tickArrivalOwners(ServerLevel level) {
        // Owners near several players are only ticked once per cycle
        Set<UUID> processed = new HashSet<>();

        for (ServerPlayer player : level.m_6907_()) {
            AABB box = player.m_20191_().m_82400_(OWNER_SCAN_RADIUS);

            List<ConfigurableTraderEntity> owners = level.m_6443_(
                    ConfigurableTraderEntity.class,
                    box,
                    candidate -> candidate.m_6084_()
                            && candidate.getPersistentData().m_128471_(TAG_ARRIVAL_TRADER)
                            && !candidate.getPersistentData().m_128471_(TAG_GUARD)
                            && processed.add(candidate.m_20148_())
            );

            for (ConfigurableTraderEntity owner : owners) {
                tickOwnerRevenge(level, owner);
                tickOwnerTradeBlock(owner);
                tryCreateGuards(level, owner);
            }
        }
    }

    /**
     * Rolls automatic guards once per owner. The created flag is set first, so a missing rule,
     * missing profile or failed chance roll is final.
     */
    private static void tryCreateGuards(ServerLevel level, ConfigurableTraderEntity owner) {
        if (owner.getPersistentData().m_128471_(TAG_GUARDS_CREATED)) return;

        owner.getPersistentData().m_128379_(TAG_GUARDS_CREATED, true);

        String ownerName = owner.m_5446_().getString();
        // The rule is chosen from the owner's displayed name, so renaming an owner can change
        // which rule applies.
        GuardConfigLoader.GuardRule rule = GuardConfigLoader.findRuleForOwnerName(ownerName);

        if (rule == null) return;

        if (!TraderConfigLoader.hasProfile(rule.guardProfile)) {
            // Reloads all trader profiles once when the guard profile is not yet known, then
            // checks again and gives up if it is still missing.
            TraderConfigLoader.loadAll();
        }

        if (!TraderConfigLoader.hasProfile(rule.guardProfile)) return;

        RandomSource random = owner.m_217043_();

        // Guards spawn only when the draw is at most rule.chance: with chance 0.3, a draw of 0.5
        // skips and 0.2 proceeds.
        if (random.m_188500_() > rule.chance) return;

        int count = rule.rollCount(random);
        spawnGuards(level, owner, rule.guardProfile, count, false);
    }

    /**
     * Creates up to five guards around the owner, tags each with owner UUID, slot and timers, and
     * returns how many were added. The forced flag does not change the steps.
     */
    private static int spawnGuards(ServerLevel level, ConfigurableTraderEntity owner, String guardProfile, int count, boolean forced) {
        RandomSource random = owner.m_217043_();
        int safeCount = Math.max(1, Math.min(5, count));
        int spawned = 0;

        for (int i = 0; i < safeCount; i++) {
            ConfigurableTraderEntity guard = ModEntities.CONFIGURABLE_TRADER.get().m_20615_(level);
            // A failed entity create skips that slot without counting it, so the return value can
            // be less than the clamped count.
            if (guard == null) continue;

            BlockPos spawnPos = findGuardSpawnPos(level, owner, random);
            if (spawnPos == null) {
                // Falls back to the owner's own block when none of the 24 nearby samples is a
                // valid standing spot.
                spawnPos = owner.m_20183_();
            }

            guard.setProfileId(guardProfile);
            guard.m_7678_(
                    spawnPos.m_123341_() + 0.5D,
                    spawnPos.m_123342_(),
                    spawnPos.m_123343_() + 0.5D,
                    random.m_188501_() * 360.0F,
                    0.0F
            );

            guard.getPersistentData().m_128379_(TAG_GUARD, true);
            guard.getPersistentData().m_128362_(TAG_GUARD_OWNER, owner.m_20148_());
            // Starts each guard on its own random idle delay, so guards of one owner do not wander
            // in step.
            guard.getPersistentData().m_128405_(TAG_GUARD_IDLE_TICKS, nextIdleDelay(random));
            guard.getPersistentData().m_128405_(TAG_GUARD_NAV_REFRESH_TICKS, 0);
            // The loop index becomes a stable slot that findGuardIdlePos mixes into the guard's
            // formation angle.
            guard.getPersistentData().m_128405_(TAG_GUARD_SLOT, i);
            // Zero never matches a real hurt timestamp, because protectOwnerIfNeeded returns
            // before comparing when the timestamp is 0 or less.
            guard.getPersistentData().m_128405_(TAG_OWNER_HURT_TIMESTAMP, 0);

            level.m_7967_(guard);

            // A guard spawned while the owner is on the move gets a forced travel-formation path
            // at once, instead of standing until the next cycle.
            if (isOwnerTraveling(owner)) {
                boolean ownerRunning = owner.m_20142_();
                double travelSpeed = ownerRunning ? TRAVEL_RUN_SPEED : TRAVEL_WALK_SPEED;
                moveGuardToFormation(level, guard, owner, travelSpeed, ownerRunning, true, true);
            }

            spawned++;
        }

        return spawned;
    }

    private static void tickGuards(ServerLevel level) {
        // Same claim-once filter as for owners, so a guard inside several players' boxes is ticked
        // once per cycle.
        Set<UUID> processed = new HashSet<>();

        for (ServerPlayer player : level.m_6907_()) {
            AABB box = player.m_20191_().m_82400_(OWNER_SCAN_RADIUS);

            List<ConfigurableTraderEntity> guards = level.m_6443_(
                    ConfigurableTraderEntity.class,
                    box,
                    candidate -> candidate.m_6084_()
                            && candidate.getPersistentData().m_128471_(TAG_GUARD)
                            && processed.add(candidate.m_20148_())
            );

            for (ConfigurableTraderEntity guard : guards) {
                tickGuard(level, guard);
            }
        }
    }

    /**
     * Decides one guard's action each cycle, in priority order: remove if orphaned, hold still
     * during m_35306_, protect the owner, leave an aggressive guard to its own AI, teleport if
     * far, then follow or idle.
     */
    private static void tickGuard(ServerLevel level, ConfigurableTraderEntity guard) {
        ConfigurableTraderEntity owner = findOwner(level, guard);

        if (owner == null || !owner.m_6084_()) {
            // A guard whose owner is gone from this level or fails m_6084_ is discarded rather
            // than left without an owner.
            guard.m_146870_();
            return;
        }

        // Counts down the refresh timer before any early return, so it keeps moving during combat
        // and idle holds.
        tickGuardNavRefresh(guard);

        if (guard.m_35306_()) {
            if (guard.m_7962_() != null) {
                // While m_35306_ holds, the guard faces m_7962_ when that is set and its path is
                // cleared.
                guard.m_21563_().m_24960_(guard.m_7962_(), 20.0F, 20.0F);
            }
            stopGuard(guard);
            return;
        }

        if (protectOwnerIfNeeded(guard, owner)) {
            return;
        }

        if (guard.isTraderAggressive()) {
            return;
        }

        double distance = Math.sqrt(guard.m_20280_(owner));

        // Beyond 80 blocks the guard is placed at a fresh spot near the owner, keeping its
        // rotation; if no spot is found it only stops.
        if (distance > TELEPORT_DISTANCE) {
            BlockPos pos = findGuardSpawnPos(level, owner, guard.m_217043_());
            if (pos != null) {
                guard.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, guard.m_146908_(), guard.m_146909_());
            }
            stopGuard(guard);
            return;
        }

        if (isOwnerTraveling(owner)) {
            tickTravelingGuard(level, guard, owner, distance);
        } else {
            tickIdleGuard(level, guard, owner, distance);
        }
    }

    /**
     * Makes the guard target the owner's last attacker once per owner hurt event and returns true
     * when it acted. Owner, the guard itself, other guards, and players passing m_7500_ or m_5833_
     * are ignored.
     */
    private static boolean protectOwnerIfNeeded(ConfigurableTraderEntity guard, ConfigurableTraderEntity owner) {
        LivingEntity attacker = owner.m_21188_();

        if (attacker == null || !attacker.m_6084_()) return false;
        if (attacker.m_20148_().equals(owner.m_20148_())) return false;
        if (attacker.m_20148_().equals(guard.m_20148_())) return false;

        if (attacker instanceof ConfigurableTraderEntity traderAttacker) {
            if (traderAttacker.getPersistentData().m_128471_(TAG_GUARD)) return false;
        }

        if (attacker instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
        }

        int hurtTimestamp = owner.m_21213_();

        if (hurtTimestamp <= 0) return false;
        // Example: owner hurt at tick 1000 is acted on until tick 1600; at tick 1601 the gap of
        // 601 exceeds 600 and the guard does not react.
        if ((owner.f_19797_ - hurtTimestamp) > OWNER_PROTECT_MEMORY_TICKS) return false;

        // React only once per hurt event of the owner
        int lastSeenTimestamp = guard.getPersistentData().m_128451_(TAG_OWNER_HURT_TIMESTAMP);
        if (lastSeenTimestamp == hurtTimestamp) return false;

        guard.getPersistentData().m_128405_(TAG_OWNER_HURT_TIMESTAMP, hurtTimestamp);

        if (attacker instanceof Player player) {
            // Anger uses the guard's own player aggro seconds, but no less than 15.
            int aggroSeconds = Math.max(15, guard.getTraderBehavior().playerAggroSeconds);
            guard.forceAngerAt(player, aggroSeconds);
        }

        guard.m_6710_(attacker);
        guard.m_6858_(true);
        guard.m_21563_().m_24960_(attacker, 30.0F, 30.0F);

        return true;
    }

    /**
     * Lowers the trade-block countdown by one cycle, stopping at 0; 30 ticks left becomes 0, not
     * -10.
     */
    private static void tickOwnerTradeBlock(ConfigurableTraderEntity owner) {
        int ticks = owner.getPersistentData().m_128451_(TAG_OWNER_TRADE_BLOCK_TICKS);
        if (ticks <= 0) return;

        owner.getPersistentData().m_128405_(TAG_OWNER_TRADE_BLOCK_TICKS, Math.max(0, ticks - TICK_INTERVAL));
    }

    /**
     * Carries out an owner's revenge: look at and chase the stored target, swing once in range,
     * and end by leaving. Losing the target, a timeout, a player passing m_7500_ or m_5833_, or an
     * owner hit already landed also end it.
     */
    private static void tickOwnerRevenge(ServerLevel level, ConfigurableTraderEntity owner) {
        if (!owner.getPersistentData().m_128403_(TAG_OWNER_REVENGE_TARGET)) return;

        var targetEntity = level.m_8791_(owner.getPersistentData().m_128342_(TAG_OWNER_REVENGE_TARGET));
        // An unresolvable UUID or a non-living entity clears revenge without starting a leave.
        if (!(targetEntity instanceof LivingEntity target)) {
            clearOwnerRevenge(owner);
            return;
        }

        int revengeTicks = owner.getPersistentData().m_128451_(TAG_OWNER_REVENGE_TICKS);
        // The leave starts when revenge time has run out or the target fails m_6084_; the target
        // is still passed to aim the escape.
        if (revengeTicks <= 0 || !target.m_6084_()) {
            startOwnerRejectedLeave(level, owner, target);
            return;
        }

        owner.getPersistentData().m_128405_(TAG_OWNER_REVENGE_TICKS, Math.max(0, revengeTicks - TICK_INTERVAL));

        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            startOwnerRejectedLeave(level, owner, target);
            return;
        }

        // A hit the owner landed within the last 60 ticks counts as revenge taken, so the owner
        // leaves instead of attacking again.
        if (didOwnerRecentlyHitTarget(owner, target)) {
            startOwnerRejectedLeave(level, owner, target);
            return;
        }

        owner.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = Math.sqrt(owner.m_20280_(target));

        // Owners with defense enabled hand combat to their own targeting and anger, and are only
        // steered toward targets more than 3 blocks away when their navigation reports m_26571_.
        if (owner.getTraderBehavior().defenseEnabled) {
            owner.m_6710_(target);

            if (target instanceof Player player) {
                owner.forceAngerAt(player, Math.max(15, GuardConfigLoader.getOwnerRevengeTicks() / 20));
            }

            if (distance > 3.0D && owner.m_21573_().m_26571_()) {
                // Sprinting starts only beyond 10 blocks: at 12 blocks the owner runs at
                // TRAVEL_RUN_SPEED, at 8 it walks at TRAVEL_WALK_SPEED.
                boolean shouldSprint = distance > 10.0D;
                owner.m_6858_(shouldSprint);
                owner.m_21573_().m_5624_(target, shouldSprint ? TRAVEL_RUN_SPEED : TRAVEL_WALK_SPEED);
            }

            return;
        }

        // Owners without defense close to 2.6 blocks first; each cycle re-issues the path while
        // they are farther.
        if (distance > 2.6D) {
            boolean shouldSprint = distance > 10.0D;
            owner.m_6858_(shouldSprint);
            owner.m_21573_().m_5624_(target, shouldSprint ? TRAVEL_RUN_SPEED : TRAVEL_WALK_SPEED);
            return;
        }

        owner.m_6858_(false);
        owner.m_21573_().m_26573_();

        // A positive cooldown spends this cycle counting down instead of swinging.
        int cooldown = owner.getPersistentData().m_128451_(TAG_OWNER_REVENGE_ATTACK_COOLDOWN);
        if (cooldown > 0) {
            owner.getPersistentData().m_128405_(TAG_OWNER_REVENGE_ATTACK_COOLDOWN, Math.max(0, cooldown - TICK_INTERVAL));
            return;
        }

        // One swing and hit, after which the owner leaves at once; startOwnerRejectedLeave clears
        // the revenge fields, including the cooldown just set.
        owner.m_6674_(InteractionHand.MAIN_HAND);
        owner.m_7327_(target);
        owner.getPersistentData().m_128405_(TAG_OWNER_REVENGE_ATTACK_COOLDOWN, 20);
        startOwnerRejectedLeave(level, owner, target);
    }

    /**
     * True when the target's m_21188_ is the owner and the target's hurt timestamp is at most 60
     * ticks old by the target's own f_19797_ count.
     */
    private static boolean didOwnerRecentlyHitTarget(ConfigurableTraderEntity owner, LivingEntity target) {
        LivingEntity lastHurtBy = target.m_21188_();
        if (lastHurtBy == null) return false;
        if (!lastHurtBy.m_20148_().equals(owner.m_20148_())) return false;

        int hurtTimestamp = target.m_21213_();
        if (hurtTimestamp <= 0) return false;

        return (target.f_19797_ - hurtTimestamp) <= 60;
    }

    /**
     * Ends revenge and sends the owner away from the target. The leave spot comes from a wide
     * random search, then a short straight-line search, then the owner's own position.
     */
    private static void startOwnerRejectedLeave(ServerLevel level, ConfigurableTraderEntity owner, LivingEntity target) {
        // The spot is found while the owner still stands where it fought, before its target and
        // navigation are reset.
        BlockPos leavePos = findOwnerRejectedLeavePosition(level, owner, target, owner.m_217043_());

        owner.m_6710_(null);
        owner.m_21561_(false);
        owner.m_6858_(false);
        owner.m_5810_();

        if (target instanceof Player player) {
            owner.clearCombatMemoryFor(player);
            // Only player targets get their combat memory cleared and receive the refusal message.
            player.m_5661_(Component.m_237113_(owner.m_5446_().getString() + " wants nothing to do with you. You killed their bodyguard."), false);
        }

        clearOwnerRevenge(owner);

        owner.getPersistentData().m_128379_(TAG_LEAVING, true);
        // Marking leaving and not returning also makes isOwnerTraveling true, so guards switch to
        // travel formation behind the departing owner.
        owner.getPersistentData().m_128379_(TAG_RETURNING_TO_PLAYER, false);
        owner.getPersistentData().m_128347_(TAG_CUSTOM_LEAVE_REACHED_DISTANCE, 4.0D);
        owner.getPersistentData().m_128347_(TAG_CUSTOM_LEAVE_DESPAWN_PLAYER_DISTANCE, 42.0D);

        if (leavePos == null) {
            leavePos = findShortFallbackLeavePosition(level, owner, target);
        }

        if (leavePos == null) {
            leavePos = owner.m_20183_();
        }

        // Leave coordinates are stored as integers under the leave tags, alongside the path
        // started at 0.68 speed.
        owner.getPersistentData().m_128405_(TAG_LEAVE_X, leavePos.m_123341_());
        owner.getPersistentData().m_128405_(TAG_LEAVE_Y, leavePos.m_123342_());
        owner.getPersistentData().m_128405_(TAG_LEAVE_Z, leavePos.m_123343_());

        owner.m_21573_().m_26519_(leavePos.m_123341_() + 0.5D, leavePos.m_123342_(), leavePos.m_123343_() + 0.5D, 0.68D);
    }

    /**
     * Probes straight away from the target at 28, 22, 16 and 10 blocks and returns the first valid
     * spot. With the owner 3 east and 4 south of the target, the unit direction is (0.6, 0.8) and
     * the first probe lies 16.8 and 22.4 blocks off.
     */
    private static BlockPos findShortFallbackLeavePosition(ServerLevel level, ConfigurableTraderEntity owner, LivingEntity target) {
        double dx = owner.m_20185_() - target.m_20185_();
        double dz = owner.m_20189_() - target.m_20189_();

        // When owner and target stand almost on the same spot, a random direction replaces the
        // zero vector before it is normalized, so the division never uses a zero length.
        if ((dx * dx) + (dz * dz) < 0.01D) {
            double angle = owner.m_217043_().m_188500_() * Math.PI * 2.0D;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        }

        double length = Math.sqrt((dx * dx) + (dz * dz));
        dx /= length;
        dz /= length;

        for (int distance = 28; distance >= 10; distance -= 6) {
            int x = (int) Math.round(owner.m_20185_() + (dx * distance));
            int z = (int) Math.round(owner.m_20189_() + (dz * distance));

            if (!isChunkLoaded(level, x, z)) continue;

            int y = level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x,
                    z
            );

            BlockPos pos = new BlockPos(x, y, z);
            if (isGoodGuardPos(level, pos)) return pos;
        }

        return null;
    }

    /**
     * Tries up to 40 random spots 24 to 42 blocks from the owner, spread about the
     * away-from-target bearing, and returns the first valid one or null.
     */
    private static BlockPos findOwnerRejectedLeavePosition(ServerLevel level, ConfigurableTraderEntity owner, LivingEntity target, RandomSource random) {
        double dx = owner.m_20185_() - target.m_20185_();
        double dz = owner.m_20189_() - target.m_20189_();

        if ((dx * dx) + (dz * dz) < 0.01D) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            dx = Math.cos(angle);
            dz = Math.sin(angle);
        }

        // Head away from the target, with some random spread
        double baseAngle = Math.atan2(dz, dx);

        for (int attempt = 0; attempt < 40; attempt++) {
            // The offset is up to 0.6 rad either way: a draw of 0.25 turns the bearing by -0.3
            // rad.
            double angleOffset = (random.m_188500_() - 0.5D) * 1.2D;
            double angle = baseAngle + angleOffset;
            double distance = 24.0D + (random.m_188500_() * 18.0D);

            int x = (int) Math.round(owner.m_20185_() + (Math.cos(angle) * distance));
            int z = (int) Math.round(owner.m_20189_() + (Math.sin(angle) * distance));

            if (!isChunkLoaded(level, x, z)) continue;

            int y = level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x,
                    z
            );

            BlockPos pos = new BlockPos(x, y, z);
            if (isGoodGuardPos(level, pos)) return pos;
        }

        return null;
    }
    /**
     * Drops the revenge target and zeroes both revenge counters. Also clears the owner's target
     * and sprinting, so it stops chasing even when no leave follows.
     */
    private static void clearOwnerRevenge(ConfigurableTraderEntity owner) {
        owner.getPersistentData().m_128473_(TAG_OWNER_REVENGE_TARGET);
        owner.getPersistentData().m_128405_(TAG_OWNER_REVENGE_TICKS, 0);
        owner.getPersistentData().m_128405_(TAG_OWNER_REVENGE_ATTACK_COOLDOWN, 0);
        owner.m_6710_(null);
        owner.m_6858_(false);
    }

    /**
     * Keeps a guard with its moving owner. Past 24 blocks it catches up at the fastest speed; past
     * 6 it re-paths under the refresh throttle; closer in it re-paths only once its navigation
     * reports m_26571_.
     */
    private static void tickTravelingGuard(ServerLevel level, ConfigurableTraderEntity guard, ConfigurableTraderEntity owner, double distance) {
        boolean ownerRunning = owner.m_20142_();

        if (distance > FOLLOW_HARD_DISTANCE) {
            moveGuardToFormation(level, guard, owner, TRAVEL_CATCH_UP_SPEED, true, false, true);
            return;
        }

        double travelSpeed = ownerRunning ? TRAVEL_RUN_SPEED : TRAVEL_WALK_SPEED;
        // Guards copy the owner's sprint state, so a running owner gets running guards at
        // TRAVEL_RUN_SPEED.
        boolean guardShouldSprint = ownerRunning;

        if (distance > FOLLOW_MIN_DISTANCE + 2.0D) {
            moveGuardToFormation(level, guard, owner, travelSpeed, guardShouldSprint, false, true);
            return;
        }

        if (guard.m_21573_().m_26571_()) {
            moveGuardToFormation(level, guard, owner, travelSpeed, guardShouldSprint, true, true);
            return;
        }

        guard.m_6858_(guardShouldSprint);
    }

    /**
     * Keeps a guard near an idle owner: walk back beyond 13 blocks, run beyond 24, and otherwise
     * wander to a nearby formation spot when its idle delay runs out.
     */
    private static void tickIdleGuard(ServerLevel level, ConfigurableTraderEntity guard, ConfigurableTraderEntity owner, double distance) {
        if (distance > FOLLOW_HARD_DISTANCE) {
            moveGuardToFormation(level, guard, owner, FAST_SPEED, true, false, false);
            return;
        }

        if (distance > FOLLOW_SOFT_DISTANCE) {
            moveGuardToFormation(level, guard, owner, WALK_SPEED, false, false, false);
            return;
        }

        // A guard within 4 blocks that is still walking keeps its path and its idle countdown is
        // paused.
        if (distance < FOLLOW_MIN_DISTANCE && !guard.m_21573_().m_26571_()) return;

        guard.m_6858_(false);

        int idleTicks = guard.getPersistentData().m_128451_(TAG_GUARD_IDLE_TICKS);
        // Example: 150 stored idle ticks become 110 and are kept; 30 become -10, so a new delay is
        // drawn and a wander is tried.
        idleTicks -= TICK_INTERVAL;

        if (idleTicks > 0) {
            guard.getPersistentData().m_128405_(TAG_GUARD_IDLE_TICKS, idleTicks);
            return;
        }

        guard.getPersistentData().m_128405_(TAG_GUARD_IDLE_TICKS, nextIdleDelay(guard.m_217043_()));

        // The new delay is stored even if the guard is still navigating, so a busy guard waits a
        // full delay before its next wander try.
        if (!guard.m_21573_().m_26571_()) return;

        BlockPos idlePos = findGuardIdlePos(level, owner, guard, false);
        if (idlePos != null) {
            guard.m_21573_().m_26519_(idlePos.m_123341_() + 0.5D, idlePos.m_123342_(), idlePos.m_123343_() + 0.5D, IDLE_SPEED);
        }
    }

    /**
     * An owner counts as traveling while leaving, before it has met a player, while returning,
     * while sprinting, or while its navigation does not report m_26571_.
     */
    private static boolean isOwnerTraveling(ConfigurableTraderEntity owner) {
        if (owner.getPersistentData().m_128471_(TAG_LEAVING)) return true;
        if (!owner.getPersistentData().m_128471_(TAG_HAS_MET_PLAYER)) return true;
        if (owner.getPersistentData().m_128471_(TAG_RETURNING_TO_PLAYER)) return true;
        return owner.m_20142_() || !owner.m_21573_().m_26571_();
    }

    /**
     * Checks the same flags in the same order as isOwnerTraveling, adding run or walk from
     * m_20142_, for the status listing.
     */
    private static String getOwnerTravelMode(ConfigurableTraderEntity owner) {
        if (owner.getPersistentData().m_128471_(TAG_LEAVING)) {
            return owner.m_20142_() ? "leaving_run" : "leaving_walk";
        }

        if (!owner.getPersistentData().m_128471_(TAG_HAS_MET_PLAYER)) {
            return owner.m_20142_() ? "approaching_run" : "approaching_walk";
        }

        if (owner.getPersistentData().m_128471_(TAG_RETURNING_TO_PLAYER)) {
            return owner.m_20142_() ? "returning_run" : "returning_walk";
        }

        if (owner.m_20142_()) return "moving_run";
        if (!owner.m_21573_().m_26571_()) return "moving_walk";
        return "idle";
    }

    /**
     * Paths the guard to its formation spot, or straight to the owner when no spot is found, then
     * restarts the refresh timer. Sprint state is applied first, even when the throttle skips the
     * path.
     */
    private static void moveGuardToFormation(ServerLevel level, ConfigurableTraderEntity guard, ConfigurableTraderEntity owner, double speed, boolean sprint, boolean force, boolean travelFormation) {
        guard.m_6858_(sprint);

        int refreshTicks = guard.getPersistentData().m_128451_(TAG_GUARD_NAV_REFRESH_TICKS);
        // A non-forced call is skipped while the guard is still navigating and its refresh timer
        // is positive; an arrived guard may always re-path.
        if (!force && !guard.m_21573_().m_26571_() && refreshTicks > 0) return;

        BlockPos target = findGuardIdlePos(level, owner, guard, travelFormation);

        if (target == null) {
            guard.m_21573_().m_5624_(owner, speed);
            // Travel formation refreshes every 40 ticks and idle every 60, so moving owners are
            // re-targeted more often.
            guard.getPersistentData().m_128405_(TAG_GUARD_NAV_REFRESH_TICKS, travelFormation ? TRAVEL_NAV_REFRESH_TICKS : NAV_REFRESH_TICKS);
            return;
        }

        guard.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, speed);
        guard.getPersistentData().m_128405_(TAG_GUARD_NAV_REFRESH_TICKS, travelFormation ? TRAVEL_NAV_REFRESH_TICKS : NAV_REFRESH_TICKS);
    }

    /**
     * Returns the owner stored on the guard, or null when the tag is absent or the UUID does not
     * resolve to a trader in this level.
     */
    private static ConfigurableTraderEntity findOwner(ServerLevel level, ConfigurableTraderEntity guard) {
        if (!guard.getPersistentData().m_128403_(TAG_GUARD_OWNER)) return null;

        UUID ownerUuid = guard.getPersistentData().m_128342_(TAG_GUARD_OWNER);
        var entity = level.m_8791_(ownerUuid);

        if (entity instanceof ConfigurableTraderEntity owner) return owner;

        return null;
    }

    /**
     * Picks the arrival owner with the smallest squared distance to the player inside the box, or
     * null when none qualifies.
     */
    private static ConfigurableTraderEntity findNearestArrivalOwner(ServerPlayer player, double radius) {
        AABB box = player.m_20191_().m_82400_(radius);

        List<ConfigurableTraderEntity> owners = player.m_9236_().m_6443_(
                ConfigurableTraderEntity.class,
                box,
                candidate -> candidate.m_6084_()
                        && candidate.getPersistentData().m_128471_(TAG_ARRIVAL_TRADER)
                        && !candidate.getPersistentData().m_128471_(TAG_GUARD)
        );

        ConfigurableTraderEntity nearest = null;
        double bestDistanceSqr = Double.MAX_VALUE;

        for (ConfigurableTraderEntity owner : owners) {
            double distanceSqr = owner.m_20280_(player);
            if (distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                nearest = owner;
            }
        }

        return nearest;
    }

    /**
     * Samples up to 24 random spots 2 or more blocks from the owner at ground height and returns
     * the first where a guard can stand, or null.
     */
    private static BlockPos findGuardSpawnPos(ServerLevel level, ConfigurableTraderEntity owner, RandomSource random) {
        BlockPos ownerPos = owner.m_20183_();

        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int distance = 2 + random.m_188503_(5);

            int x = ownerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = ownerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);

            if (!isChunkLoaded(level, x, z)) continue;

            int y = level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x,
                    z
            );

            BlockPos pos = new BlockPos(x, y, z);
            if (isGoodGuardPos(level, pos)) return pos;
        }

        return null;
    }

    /**
     * Picks a valid spot near the owner in the guard's own direction. Travel formation keeps
     * guards 3.5 to 7.5 blocks out with 24 tries; idle uses 5 to 11 blocks with 16 tries.
     */
    private static BlockPos findGuardIdlePos(ServerLevel level, ConfigurableTraderEntity owner, ConfigurableTraderEntity guard, boolean travelFormation) {
        BlockPos ownerPos = owner.m_20183_();
        RandomSource random = guard.m_217043_();

        // Stable per-guard direction around the owner, derived from its UUID and slot
        int slot = guard.getPersistentData().m_128451_(TAG_GUARD_SLOT);
        // Only the low 16 bits of the sum count. If those bits of the UUID are 0, slot 1 gives
        // 9973/65535 of a turn, about 0.96 rad, and slot 2 about 1.91 rad.
        double baseAngle = ((guard.m_20148_().getLeastSignificantBits() + (slot * 9973L)) & 0xFFFFL) / 65535.0D * Math.PI * 2.0D;

        int attempts = travelFormation ? 24 : 16;

        for (int attempt = 0; attempt < attempts; attempt++) {
            // The random jitter of up to 0.6 rad either way keeps guards near their own bearing
            // without stacking on one block.
            double angle = baseAngle + ((random.m_188500_() - 0.5D) * 1.2D);
            double distance;

            if (travelFormation) {
                distance = 3.5D + (random.m_188500_() * 4.0D);
            } else {
                distance = 5.0D + (random.m_188500_() * 6.0D);
            }

            int x = ownerPos.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = ownerPos.m_123343_() + (int) Math.round(Math.sin(angle) * distance);

            if (!isChunkLoaded(level, x, z)) continue;

            int y = level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    x,
                    z
            );

            BlockPos pos = new BlockPos(x, y, z);
            if (isGoodGuardPos(level, pos)) return pos;
        }

        return null;
    }

    /**
     * Idle delays are IDLE_MIN_TICKS plus a random draw bounded by IDLE_RANDOM_TICKS + 1.
     */
    private static int nextIdleDelay(RandomSource random) {
        return IDLE_MIN_TICKS + random.m_188503_(IDLE_RANDOM_TICKS + 1);
    }

    /**
     * Counts the refresh timer down by one cycle, with a floor of 0.
     */
    private static void tickGuardNavRefresh(ConfigurableTraderEntity guard) {
        int ticks = guard.getPersistentData().m_128451_(TAG_GUARD_NAV_REFRESH_TICKS);

        if (ticks > 0) {
            ticks -= TICK_INTERVAL;
            guard.getPersistentData().m_128405_(TAG_GUARD_NAV_REFRESH_TICKS, Math.max(0, ticks));
        }
    }

    /**
     * Clears sprint and path, and zeroes the refresh timer so the next movement call is not
     * throttled.
     */
    private static void stopGuard(ConfigurableTraderEntity guard) {
        guard.m_6858_(false);
        guard.m_21573_().m_26573_();
        guard.getPersistentData().m_128405_(TAG_GUARD_NAV_REFRESH_TICKS, 0);
    }

    private static boolean isChunkLoaded(ServerLevel level, int x, int z) {
        // A chunk position depends only on x and z, so the y of 64 does not affect which chunk is
        // checked.
        ChunkPos chunkPos = new ChunkPos(new BlockPos(x, 64, z));
        return level.m_7232_(chunkPos.f_45578_, chunkPos.f_45579_);
    }

    /**
     * A spot is usable when the feet block and the block above both pass m_60795_, the block below
     * fails it, and the fluid state at the feet and below both pass m_76178_.
     */
    private static boolean isGoodGuardPos(ServerLevel level, BlockPos pos) {
        if (!level.m_8055_(pos).m_60795_()) return false;
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) return false;
        if (level.m_8055_(pos.m_7495_()).m_60795_()) return false;
        if (!level.m_6425_(pos).m_76178_()) return false;
        if (!level.m_6425_(pos.m_7495_()).m_76178_()) return false;
        return true;
    }
}
