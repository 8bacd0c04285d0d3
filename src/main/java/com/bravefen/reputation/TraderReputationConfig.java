/*
 * Immutable bundle of every reputation setting: the score range and default, the gains and
 * penalties, four level thresholds with their price effects, and the trading and message switches.
 * The loader builds one from reputation.toml. defaults() gives the same values the loader falls
 * back to key by key, so a missing file and an empty file behave alike.
 */
package com.bravefen.reputation;

public class TraderReputationConfig {
    public final boolean enabled;

    public final int defaultScore;
    public final int minScore;
    public final int maxScore;

    /**
     * The defaults make the trade gain positive and the three penalties negative (-10, -35, -60).
     */
    public final int tradeCompletedGain;
    public final int attackTraderPenalty;
    public final int killBodyguardPenalty;
    public final int killTraderPenalty;

    /**
     * The bad and hated thresholds default below zero (-25, -75) and the good and trusted ones
     * above it (25, 60), all inside the default -100..100 range.
     */
    public final int badReputationThreshold;
    public final int hatedReputationThreshold;
    public final int goodReputationThreshold;
    public final int trustedReputationThreshold;

    public final int badReputationPricePenalty;
    public final int hatedReputationPricePenalty;
    public final int goodReputationDiscount;
    public final int trustedReputationDiscount;

    public final boolean hatedBlocksTrading;
    public final int attackPenaltyCooldownSeconds;
    public final int tradeReputationDailyCap;
    public final boolean showReputationMessages;

    /**
     * Parameter order differs from field order: tradeReputationDailyCap comes directly after
     * tradeCompletedGain, so positional callers such as defaults() and the loader must follow this
     * list, not the field list. Values are stored exactly as passed, with no range checks.
     */
    public TraderReputationConfig(
            boolean enabled,
            int defaultScore,
            int minScore,
            int maxScore,
            int tradeCompletedGain,
            int tradeReputationDailyCap,
            int attackTraderPenalty,
            int killBodyguardPenalty,
            int killTraderPenalty,
            int badReputationThreshold,
            int hatedReputationThreshold,
            int goodReputationThreshold,
            int trustedReputationThreshold,
            int badReputationPricePenalty,
            int hatedReputationPricePenalty,
            int goodReputationDiscount,
            int trustedReputationDiscount,
            boolean hatedBlocksTrading,
            int attackPenaltyCooldownSeconds,
            boolean showReputationMessages
    ) {
        this.enabled = enabled;
        this.defaultScore = defaultScore;
        this.minScore = minScore;
        this.maxScore = maxScore;
        this.tradeCompletedGain = tradeCompletedGain;
        this.tradeReputationDailyCap = tradeReputationDailyCap;
        this.attackTraderPenalty = attackTraderPenalty;
        this.killBodyguardPenalty = killBodyguardPenalty;
        this.killTraderPenalty = killTraderPenalty;
        this.badReputationThreshold = badReputationThreshold;
        this.hatedReputationThreshold = hatedReputationThreshold;
        this.goodReputationThreshold = goodReputationThreshold;
        this.trustedReputationThreshold = trustedReputationThreshold;
        this.badReputationPricePenalty = badReputationPricePenalty;
        this.hatedReputationPricePenalty = hatedReputationPricePenalty;
        this.goodReputationDiscount = goodReputationDiscount;
        this.trustedReputationDiscount = trustedReputationDiscount;
        this.hatedBlocksTrading = hatedBlocksTrading;
        this.attackPenaltyCooldownSeconds = attackPenaltyCooldownSeconds;
        this.showReputationMessages = showReputationMessages;
    }

    /**
     * Read positionally, the values are: enabled; score 0 within -100..100; gain 1 with daily cap
     * 1; penalties -10, -35 and -60; thresholds -25, -75, 25 and 60; price effects 2, 5, 1 and 2;
     * hated players blocked from trading; a 20-second attack cooldown; and messages on.
     */
    public static TraderReputationConfig defaults() {
        return new TraderReputationConfig(
                true,
                0,
                -100,
                100,
                1,
                1,
                -10,
                -35,
                -60,
                -25,
                -75,
                25,
                60,
                2,
                5,
                1,
                2,
                true,
                20,
                true
        );
    }
}
