/*
 * Tracks a reputation score for each player and trader, and turns it into trade blocking, price
 * modifiers and display text. Event hooks for a completed trade, an attacked trader, a killed
 * bodyguard and a killed trader pass signed amounts to the private addReputation. That method
 * clamps the score to the configured range and stores it in the level's TraderReputationData.
 * Reads go through getReputation, which returns the configured default score when the system is
 * disabled or the player is not in a ServerLevel. Every method fetches the config from
 * TraderReputationConfigLoader on each call, so thresholds and amounts follow the config current
 * at that moment.
 */
package com.bravefen.reputation;

import com.bravefen.entity.ConfigurableTraderEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

public class TraderReputationManager {
    /**
     * Flag read from a trader's persistent data. When it is set, trade gains, attack and kill
     * penalties, trade blocking and price modifiers are skipped for that trader; onBodyguardKilled
     * does not check it.
     */
    private static final String TAG_GUARD = "AdaptiveArrivalGuard";
    /**
     * Prefix for attack timestamps kept per player and key in the trader's own persistent data, so
     * the cooldown lives on that entity rather than in TraderReputationData.
     */
    private static final String TAG_ATTACK_COOLDOWN_PREFIX = "AdaptiveReputationLastAttack_";

    /**
     * Looks up the score under getReputationKey for this trader, passing config.defaultScore to
     * getScore as the fallback value.
     */
    public static int getReputation(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return config.defaultScore;
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return config.defaultScore;

        TraderReputationData data = TraderReputationData.get(serverLevel);
        return data.getScore(player.m_20148_(), getReputationKey(trader), config.defaultScore);
    }

    /**
     * Builds text such as "Name reputation: 35/100 (Good)", taking the label from the same
     * thresholds that pricing uses.
     */
    public static String getReputationStatusText(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        int reputation = getReputation(trader, player);

        return getTraderDisplayName(trader)
                + " reputation: "
                + reputation
                + "/"
                + config.maxScore
                + " "
                + getReputationLabel(reputation);
    }

    /**
     * Shorter form for the trading screen title, such as "Name | Rep 35 Good", using the label
     * without brackets.
     */
    public static Component getTradingTitle(ConfigurableTraderEntity trader, Player player) {
        int reputation = getReputation(trader, player);

        return Component.m_237113_(
                getTraderDisplayName(trader)
                        + " | Rep "
                        + reputation
                        + " "
                        + getShortReputationLabel(reputation)
        );
    }

    /**
     * For callers that only have a trader id string: the id is both the storage key (after
     * normalizing) and the name shown in the message.
     */
    public static void addReputation(ServerLevel level, Player player, String traderId, int amount, String reason) {
        addReputation(level, player, traderId, traderId, amount, reason);
    }

    /**
     * Shared write path for all event hooks, so every score change passes the enabled, null-player
     * and game-mode checks here.
     */
    private static void addReputation(ServerLevel level, Player player, String reputationKey, String displayName, int amount, String reason) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return;
        if (player == null) return;
        // Creative and spectator players are not tracked
        if (player.m_7500_() || player.m_5833_()) return;

        // A blank key is stored under "unknown", so such updates share one entry instead of
        // failing.
        if (reputationKey == null || reputationKey.isBlank()) {
            reputationKey = "unknown";
        }

        // The display name is set before the key is normalized, so messages keep the caller's
        // original casing.
        if (displayName == null || displayName.isBlank()) {
            displayName = reputationKey;
        }

        reputationKey = normalizeKey(reputationKey);

        TraderReputationData data = TraderReputationData.get(level);

        int oldScore = data.getScore(player.m_20148_(), reputationKey, config.defaultScore);
        // Clamping keeps the score inside [minScore, maxScore]. For example, with a max of 100, a
        // score of 98 plus a gain of 5 becomes 100.
        int newScore = clamp(oldScore + amount, config.minScore, config.maxScore);

        // Nothing is stored and no message is shown when clamping cancels the change, for example
        // a gain at 100/100 or a penalty already at minScore.
        if (newScore == oldScore) return;

        data.setScore(player.m_20148_(), reputationKey, newScore);

        if (config.showReputationMessages) {
            // Positive amounts get an explicit plus sign (5 becomes "+5"); String.valueOf already
            // prints negatives and zero correctly.
            String signed = amount > 0 ? "+" + amount : String.valueOf(amount);
            player.m_5661_(
                    Component.m_237113_(
                            "Reputation "
                                    + signed
                                    + " | "
                                    + displayName
                                    + ": "
                                    + newScore
                                    + "/"
                                    + config.maxScore
                                    + " " + getReputationLabel(newScore)
                                    + " | "
                                    + reason
                    ),
                    true
            );
        }
    }

    /**
     * Grants config.tradeCompletedGain for a trade, limited by the daily cap. A zero gain returns
     * before the cap counter is touched.
     */
    public static void onTradeCompleted(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return;
        if (config.tradeCompletedGain == 0) return;
        if (trader.getPersistentData().m_128471_(TAG_GUARD)) return;

        if (trader.m_9236_() instanceof ServerLevel level) {
            String key = getReputationKey(trader);

            if (!canGainTradeReputationToday(level, player, key)) {
                return;
            }

            // The counter goes up before the score changes, so a trade counts toward the daily cap
            // even when addReputation then changes nothing, such as at max score or for a creative
            // or spectator player.
            markTradeReputationGainedToday(level, player, key);

            addReputation(
                    level,
                    player,
                    key,
                    getTraderDisplayName(trader),
                    config.tradeCompletedGain,
                    "trade completed"
            );
        }
    }

    /**
     * A zero cap turns trade gains off; a positive cap allows that many gains for each player and
     * trader key per day.
     */
    private static boolean canGainTradeReputationToday(ServerLevel level, Player player, String key) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        // A negative cap means unlimited
        if (config.tradeReputationDailyCap < 0) {
            return true;
        }

        if (config.tradeReputationDailyCap == 0) {
            return false;
        }

        TraderReputationData data = TraderReputationData.get(level);
        // 24000 ticks per in-game day
        long day = level.m_46468_() / 24000L;
        // Example: with a cap of 3, a value of 50000 from m_46468_ gives day 2; two gains already
        // recorded for day 2 pass the check because 2 < 3.
        int current = data.getDailyTradeGainCount(player.m_20148_(), key, day);

        return current < config.tradeReputationDailyCap;
    }

    /**
     * Repeats the day calculation in canGainTradeReputationToday; the two must stay in step so the
     * count written here is the one read there.
     */
    private static void markTradeReputationGainedToday(ServerLevel level, Player player, String key) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        // With an unlimited cap nothing is counted, so no daily entries are written.
        if (config.tradeReputationDailyCap < 0) {
            return;
        }

        TraderReputationData data = TraderReputationData.get(level);
        long day = level.m_46468_() / 24000L;
        int current = data.getDailyTradeGainCount(player.m_20148_(), key, day);

        data.setDailyTradeGainCount(player.m_20148_(), key, day, current + 1);
    }

    /**
     * Applies config.attackTraderPenalty at most once per cooldown window for each player and
     * trader key. A cooldown of zero or less applies the penalty on every hit.
     */
    public static void onTraderAttacked(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return;
        if (trader.getPersistentData().m_128471_(TAG_GUARD)) return;

        if (trader.m_9236_() instanceof ServerLevel level) {
            String key = getReputationKey(trader);

            int cooldownSeconds = config.attackPenaltyCooldownSeconds;
            if (cooldownSeconds > 0) {
                String cooldownKey = TAG_ATTACK_COOLDOWN_PREFIX + player.m_20148_() + "_" + key;
                long now = level.m_46467_();
                // Converts seconds at 20 ticks per second. For example, 5 seconds gives 100 ticks,
                // so a second hit 60 ticks after the first is ignored.
                long cooldownTicks = cooldownSeconds * 20L;

                if (trader.getPersistentData().m_128441_(cooldownKey)) {
                    long last = trader.getPersistentData().m_128454_(cooldownKey);
                    long elapsed = now - last;

                    // A negative elapsed value (stored time later than now) does not suppress the
                    // penalty.
                    if (elapsed >= 0 && elapsed < cooldownTicks) {
                        return;
                    }
                }

                // The timestamp is refreshed only when the penalty goes through, so the window
                // runs from the last penalized hit, not the last hit.
                trader.getPersistentData().m_128356_(cooldownKey, now);
            }

            addReputation(
                    level,
                    player,
                    key,
                    getTraderDisplayName(trader),
                    config.attackTraderPenalty,
                    "attacked trader"
            );
        }
    }

    /**
     * Charges the penalty to the owner's entry when an owner is given, otherwise to the
     * bodyguard's own entry.
     */
    public static void onBodyguardKilled(ConfigurableTraderEntity killedBodyguard, ConfigurableTraderEntity owner, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return;

        if (killedBodyguard.m_9236_() instanceof ServerLevel level) {
            ConfigurableTraderEntity owningTrader = owner != null ? owner : killedBodyguard;

            addReputation(
                    level,
                    player,
                    getReputationKey(owningTrader),
                    getTraderDisplayName(owningTrader),
                    config.killBodyguardPenalty,
                    "killed bodyguard"
            );
        }
    }

    public static void onTraderKilled(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return;
        if (trader.getPersistentData().m_128471_(TAG_GUARD)) return;

        if (trader.m_9236_() instanceof ServerLevel level) {
            addReputation(
                    level,
                    player,
                    getReputationKey(trader),
                    getTraderDisplayName(trader),
                    config.killTraderPenalty,
                    "killed trader"
            );
        }
    }

    /**
     * Blocks trading at or below hatedReputationThreshold. The same inclusive test appears in
     * getReputationLabel, so a player shown as "(Hated)" is refused.
     */
    public static boolean isTradeBlockedByReputation(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return false;
        if (!config.hatedBlocksTrading) return false;
        if (trader.getPersistentData().m_128471_(TAG_GUARD)) return false;

        int reputation = getReputation(trader, player);

        return reputation <= config.hatedReputationThreshold;
    }

    public static String getTradeBlockReason(ConfigurableTraderEntity trader, Player player) {
        int reputation = getReputation(trader, player);

        return getTraderDisplayName(trader)
                + " refuses to trade with you. Reputation: "
                + reputation
                + " "
                + getReputationLabel(reputation);
    }

    /**
     * Returns a signed adjustment: positive for penalties, negative for discounts, zero otherwise.
     * Hated is tested before bad and trusted before good, so the stronger tier wins. Math.max
     * keeps a negative config value from turning a penalty into a discount or the reverse.
     * Example: with good at 25 and trusted at 75, a score of 80 returns
     * -trustedReputationDiscount.
     */
    public static int getTradePriceModifier(ConfigurableTraderEntity trader, Player player) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (!config.enabled) return 0;
        if (trader.getPersistentData().m_128471_(TAG_GUARD)) return 0;

        int reputation = getReputation(trader, player);

        if (reputation <= config.hatedReputationThreshold) {
            return Math.max(0, config.hatedReputationPricePenalty);
        }

        if (reputation <= config.badReputationThreshold) {
            return Math.max(0, config.badReputationPricePenalty);
        }

        if (reputation >= config.trustedReputationThreshold) {
            return -Math.max(0, config.trustedReputationDiscount);
        }

        if (reputation >= config.goodReputationThreshold) {
            return -Math.max(0, config.goodReputationDiscount);
        }

        return 0;
    }

    /**
     * Builds "entity:<profile>:<m_20148_>", so each trader entity keeps its own entry even when
     * several share a profile. A null trader maps to "entity:unknown" and a blank profile to
     * "unknown".
     */
    public static String getReputationKey(ConfigurableTraderEntity trader) {
        if (trader == null) return "entity:unknown";

        String profileId = trader.getProfileId();
        if (profileId == null || profileId.isBlank()) {
            profileId = "unknown";
        }

        return "entity:" + normalizeKey(profileId) + ":" + trader.m_20148_();
    }

    private static String getTraderDisplayName(ConfigurableTraderEntity trader) {
        if (trader == null) return "Unknown Trader";
        return trader.m_5446_().getString();
    }

    /**
     * Tests tiers in the same order as getTradePriceModifier; a score that matches no tier is
     * "(Neutral)".
     */
    public static String getReputationLabel(int reputation) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (reputation <= config.hatedReputationThreshold) return "(Hated)";
        if (reputation <= config.badReputationThreshold) return "(Bad)";
        if (reputation >= config.trustedReputationThreshold) return "(Trusted)";
        if (reputation >= config.goodReputationThreshold) return "(Good)";

        return "(Neutral)";
    }

    /**
     * Same tiers as getReputationLabel without brackets; both must change together to keep titles
     * and messages in agreement.
     */
    public static String getShortReputationLabel(int reputation) {
        TraderReputationConfig config = TraderReputationConfigLoader.getConfig();

        if (reputation <= config.hatedReputationThreshold) return "Hated";
        if (reputation <= config.badReputationThreshold) return "Bad";
        if (reputation >= config.trustedReputationThreshold) return "Trusted";
        if (reputation >= config.goodReputationThreshold) return "Good";

        return "Neutral";
    }

    private static String normalizeKey(String key) {
        return key.trim().toLowerCase();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
