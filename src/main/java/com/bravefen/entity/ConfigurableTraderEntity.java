/*
 * A wandering-trader subclass that takes its name, held weapon and offers from a TraderProfile,
 * looked up through a synced profile id, and rebuilds the offer list for each player on every
 * interaction. Offer prices can be adjusted three ways: a temporary penalty after a player hit, a
 * modifier from TraderReputationManager, and a seeded daily sale. Player hits feed a hit counter,
 * guard and reputation hooks, a panic window and an anger window. These windows are tick counters
 * that m_8107_ counts down and that are saved to and read from NBT. New trades are found by
 * comparing the summed use counts of all offers with a stored total, and each one is reported to
 * the reputation manager.
 */
package com.bravefen.entity;

import com.bravefen.config.DynamicTradeEntry;
import com.bravefen.config.TradeEntry;
import com.bravefen.config.TraderBehaviorConfig;
import com.bravefen.config.TraderConfigLoader;
import com.bravefen.config.TraderProfile;
import com.bravefen.reputation.TraderReputationManager;
import com.bravefen.spawn.TraderGuardEvents;
import com.bravefen.trade.TradeFactory;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Behaviour settings are never cached here: each lookup calls TraderConfigLoader.getProfile with
 * the current profile id, so a changed id takes effect on the next call.
 */
public class ConfigurableTraderEntity extends WanderingTrader {

    /**
     * Key for every profile lookup; defaults to "test_trader" in m_8097_ until setProfileId or
     * loaded NBT replaces it.
     */
    private static final EntityDataAccessor<String> PROFILE_ID =
            SynchedEntityData.m_135353_(ConfigurableTraderEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Written by the m_21561_ override, which stores the flag here without calling super, and read
     * back through isTraderAggressive on either side.
     */
    private static final EntityDataAccessor<Boolean> AGGRESSIVE =
            SynchedEntityData.m_135353_(ConfigurableTraderEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Countdown set to 12 by triggerMeleeSwing and lowered by one in each m_8107_ call until it
     * reaches zero.
     */
    private static final EntityDataAccessor<Integer> MELEE_SWING_TICKS =
            SynchedEntityData.m_135353_(ConfigurableTraderEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Player the trader is currently angry at; m_8107_ clears it once angryTicks has run out.
     */
    private UUID angryPlayerUUID;

    /**
     * Fallback used by resolveLastTradingPlayer when m_7962_ no longer returns a player.
     */
    private UUID lastTradingPlayerUUID;

    /**
     * Used together with the game time below by shouldCountAsNewPlayerAttack to merge rapid hits
     * from one player.
     */
    private UUID lastPlayerAttackUUID;
    private long lastPlayerAttackGameTime;

    /**
     * Sum of all offer uses at the last check; the difference from the current sum is the number
     * of new trades to reward.
     */
    private int lastKnownOfferUses;

    /**
     * Only grows on new player attacks and is reset only by clearCombatMemoryFor or restored from
     * NBT; it is compared with forgiveHits.
     */
    private int playerHitCount;
    private int angryTicks;
    /**
     * Set to 1200 on every qualifying player hit, and the attack price penalty applies while it is
     * above zero.
     */
    private int pricePenaltyTicks;
    private int panicTicks;

    public ConfigurableTraderEntity(EntityType<? extends WanderingTrader> entityType, Level level) {
        super(entityType, level);
        // Applies the default profile at once; m_7378_ applies it again after a saved profile id
        // has been read.
        applyProfile();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 24.0)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PROFILE_ID, "test_trader");
        this.f_19804_.m_135372_(AGGRESSIVE, false);
        this.f_19804_.m_135372_(MELEE_SWING_TICKS, 0);
    }

    public void setProfileId(String profileId) {
        this.f_19804_.m_135381_(PROFILE_ID, profileId);
        applyProfile();
        // The existing offers were priced for the previous profile, so they are dropped and the
        // next interaction rebuilds them.
        this.m_6616_().clear();
    }

    public String getProfileId() {
        return this.f_19804_.m_135370_(PROFILE_ID);
    }

    public UUID getAngryPlayerUUID() {
        return angryPlayerUUID;
    }

    public boolean isPanickingBeforeFight() {
        return panicTicks > 0;
    }

    @Override
    public void m_21561_(boolean aggressive) {
        this.f_19804_.m_135381_(AGGRESSIVE, aggressive);
    }

    public boolean isTraderAggressive() {
        return this.f_19804_.m_135370_(AGGRESSIVE);
    }

    public void triggerMeleeSwing() {
        this.f_19804_.m_135381_(MELEE_SWING_TICKS, 12);
    }

    public int getMeleeSwingTicks() {
        return this.f_19804_.m_135370_(MELEE_SWING_TICKS);
    }

    public TraderBehaviorConfig getTraderBehavior() {
        TraderProfile profile = TraderConfigLoader.getProfile(getProfileId());
        return profile.behavior;
    }

    public void clearCombatMemoryFor(Player player) {
        if (player == null) {
            return;
        }

        // Only the player the trader is angry at resets the memory. The hit count and panic are
        // cleared too, so that player starts again with no forgiven hits used.
        if (angryPlayerUUID != null && angryPlayerUUID.equals(player.m_20148_())) {
            angryPlayerUUID = null;
            angryTicks = 0;
            playerHitCount = 0;
            panicTicks = 0;
            m_21561_(false);
            m_5810_();
        }
    }

    public void forceAngerAt(Player player, int seconds) {
        // Players for whom m_7500_ or m_5833_ is true are skipped, which matches the check in
        // m_6469_.
        if (player == null || player.m_7500_() || player.m_5833_()) {
            return;
        }

        TraderBehaviorConfig behavior = getTraderBehavior();

        if (!behavior.defenseEnabled || !behavior.retaliateAgainstPlayers) {
            return;
        }

        this.angryPlayerUUID = player.m_20148_();
        // Seconds become ticks at 20 per tick-second, so 30 seconds gives 600. Panic is cleared so
        // that isPanickingBeforeFight reports false.
        this.angryTicks = seconds * 20;
        this.panicTicks = 0;
    }

    private void applyProfile() {
        TraderProfile profile = TraderConfigLoader.getProfile(getProfileId());

        this.m_6593_(Component.m_237113_(profile.name));
        this.m_20340_(true);

        ItemStack defenseWeaponStack = TradeFactory.createStack(profile.behavior.defenseWeapon, 1);

        // When the configured weapon gives an empty stack, the hand is emptied only while the
        // trader is not flagged aggressive, so whatever it holds during a fight stays.
        if (!defenseWeaponStack.m_41619_()) {
            this.m_21008_(InteractionHand.MAIN_HAND, defenseWeaponStack);
        } else if (!this.isTraderAggressive()) {
            this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take priority, so the defend goal outranks panic, strolling and looking
        // around.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new TraderDefendGoal(this));
        this.f_21345_.m_25352_(2, new PanicGoal(this, 1.0));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    // Trades are built per player when interacting, not by the vanilla logic.
    @Override
    protected void m_7604_() {
    }

    /**
     * Offers are rebuilt in three passes: fixed trades, per-player dynamic trades, then scanned
     * offers. One running offerIndex spans all passes, so each sale roll depends on the offer's
     * position in the combined list. Entries for which TradeFactory returns null are skipped and
     * use up no index.
     */
    private void rebuildTradesForPlayer(Player player) {
        MerchantOffers offers = this.m_6616_();
        offers.clear();

        TraderProfile profile = TraderConfigLoader.getProfile(getProfileId());
        int offerIndex = 0;

        for (TradeEntry entry : profile.trades) {
            MerchantOffer offer = TradeFactory.createOffer(entry);

            if (offer != null) {
                applyPriceModifiers(offer, profile, offerIndex, player);
                offers.add(offer);
                offerIndex++;
            }
        }

        for (DynamicTradeEntry entry : profile.dynamicTrades) {
            MerchantOffer offer = TradeFactory.createDynamicOffer(entry, player);

            if (offer != null) {
                applyPriceModifiers(offer, profile, offerIndex, player);
                offers.add(offer);
                offerIndex++;
            }
        }

        for (MerchantOffer offer : TradeFactory.createDynamicScanOffers(profile.dynamicScan, player)) {
            applyPriceModifiers(offer, profile, offerIndex, player);
            offers.add(offer);
            offerIndex++;
        }
    }

    /**
     * Adjustments are applied in this order: the attack penalty while pricePenaltyTicks runs, the
     * reputation modifier when it isn't zero, then the negated sale discount.
     */
    private void applyPriceModifiers(MerchantOffer offer, TraderProfile profile, int offerIndex, Player player) {
        TraderBehaviorConfig behavior = profile.behavior;
        if (pricePenaltyTicks > 0 && behavior.attackedPricePenalty > 0) {
            offer.m_45353_(behavior.attackedPricePenalty);
        }

        int reputationPriceModifier = TraderReputationManager.getTradePriceModifier(this, player);
        if (reputationPriceModifier != 0) {
            offer.m_45353_(reputationPriceModifier);
        }

        // The sale is skipped entirely unless both saleChance and saleDiscount are positive.
        if (behavior.saleChance <= 0.0 || behavior.saleDiscount <= 0) {
            return;
        }

        if (isStableDailySale(profile, offer, offerIndex)) {
            offer.m_45353_(-behavior.saleDiscount);
        }
    }

    // Deterministic per trader, offer and day, so the sale stays the same across reopenings.
    private boolean isStableDailySale(TraderProfile profile, MerchantOffer offer, int offerIndex) {
        TraderBehaviorConfig behavior = profile.behavior;
        // The day index is m_46468_ divided by 24000, so 50000 gives day 2 and the roll changes
        // only when the day rolls over.
        long day = this.m_9236_().m_46468_() / 24000L;
        String offerKey = buildOfferKey(offer);

        // The trader UUID, profile id, offer contents, offer position and day are combined by XOR
        // with distinct multipliers. The same inputs always give the same seed, and changing any
        // one of them usually gives a different seed.
        long seed = 0L;
        seed ^= this.m_20148_().getMostSignificantBits();
        seed ^= this.m_20148_().getLeastSignificantBits();
        seed ^= profile.id.hashCode() * 31L;
        seed ^= offerKey.hashCode() * 341873128712L;
        seed ^= offerIndex * 132897987541L;
        seed ^= day * 42317861L;

        // The first value drawn from a RandomSource seeded with this seed is compared with
        // saleChance. With a chance of 0.25, the offer is on sale when that draw is below 0.25.
        RandomSource stableRandom = RandomSource.m_216335_(seed);
        return stableRandom.m_188500_() < behavior.saleChance;
    }

    /**
     * Produces a key of the form first|second->third, for example
     * "minecraft:emeraldx3|empty->minecraft:breadx6", so equal offers give equal hash inputs.
     */
    private String buildOfferKey(MerchantOffer offer) {
        return itemKey(offer.m_45352_()) + "|" + itemKey(offer.m_45364_()) + "->" + itemKey(offer.m_45368_());
    }

    private String itemKey(ItemStack stack) {
        // Null or empty stacks become "empty", so an offer without a second cost still gives a
        // stable key.
        if (stack == null || stack.m_41619_()) {
            return "empty";
        }

        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()) + "x" + stack.m_41613_();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The reputation block is checked before the guard block. A blocked player sees the reason
        // only when f_46443_ is false, and gets the same m_19078_ result as the normal path
        // without any offers being opened.
        if (TraderReputationManager.isTradeBlockedByReputation(this, player)) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(
                        Component.m_237113_(TraderReputationManager.getTradeBlockReason(this, player)),
                        true
                );
            }

            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        if (TraderGuardEvents.isTradeBlockedByGuardSystem(this)) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(
                        Component.m_237113_(TraderGuardEvents.getTradeBlockReason(this)),
                        true
                );
            }

            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }

        // The order matters. The player id is stored and the profile is reapplied, then offers are
        // rebuilt before lastKnownOfferUses takes a snapshot of the fresh total. Otherwise uses
        // counted on the previous offer list would be rewarded as new trades.
        if (!this.m_9236_().f_46443_ && this.m_6084_() && !m_35306_()) {
            this.m_6858_(false);
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(player, 30.0F, 30.0F);

            player.m_5661_(
                    Component.m_237113_(TraderReputationManager.getReputationStatusText(this, player)),
                    true
            );

            this.lastTradingPlayerUUID = player.m_20148_();
            this.applyProfile();
            this.rebuildTradesForPlayer(player);
            this.lastKnownOfferUses = countTotalOfferUses();
            this.m_7189_(player);
            this.m_45301_(player, TraderReputationManager.getTradingTitle(this, player), 1);
        }

        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        Player player = resolveLastTradingPlayer();
        // The player is resolved before super handles the offer, and the use totals are compared
        // only after super has run.
        super.m_6996_(offer);

        if (!this.m_9236_().f_46443_ && player != null) {
            rewardCompletedTradesFromOffers(player);
        }
    }

    /**
     * Prefers the player returned by m_7962_. Otherwise it looks up the stored UUID in a
     * ServerLevel, and returns null when no id is stored or the level is not a ServerLevel.
     */
    private Player resolveLastTradingPlayer() {
        Player player = this.m_7962_();

        if (player != null) {
            return player;
        }

        if (lastTradingPlayerUUID == null) {
            return null;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_46003_(lastTradingPlayerUUID);
        }

        return null;
    }

    private void rewardCompletedTradesFromOffers(Player player) {
        int totalUses = countTotalOfferUses();

        // A total at or below the stored count rewards nothing. For example, a stored 4 and a
        // current 6 report two trades and store 6, so the later calls from m_6996_ and m_8107_ do
        // not reward them twice.
        if (totalUses <= lastKnownOfferUses) {
            return;
        }

        int completedTrades = totalUses - lastKnownOfferUses;
        lastKnownOfferUses = totalUses;

        for (int i = 0; i < completedTrades; i++) {
            TraderReputationManager.onTradeCompleted(this, player);
        }
    }

    private int countTotalOfferUses() {
        int total = 0;

        for (MerchantOffer offer : this.m_6616_()) {
            total += offer.m_45371_();
        }

        return total;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A non-player Mob attacker is rejected without reaching super when
        // hostileMobsTargetTrader is off.
        TraderBehaviorConfig behavior = getTraderBehavior();

        if (!behavior.hostileMobsTargetTrader
                && source.m_7639_() instanceof Mob
                && !(source.m_7639_() instanceof Player)) {
            return false;
        }

        // Player hits always go on to super.m_6469_; this block only updates counters, penalties
        // and the trader's reaction.
        if (source.m_7639_() instanceof Player player) {
            if (!player.m_7500_() && !player.m_5833_()) {
                boolean countAsNewAttack = shouldCountAsNewPlayerAttack(player);

                // Any qualifying player hit, even one merged into an earlier attack, restarts the
                // 1200-tick penalty.
                pricePenaltyTicks = 20 * 60;

                if (countAsNewAttack) {
                    playerHitCount++;
                    TraderGuardEvents.onTraderHitByPlayer(this, player, playerHitCount);
                    TraderReputationManager.onTraderAttacked(this, player);
                }

                if (behavior.retaliateAgainstPlayers && countAsNewAttack) {
                    // While hits stay within forgiveHits, the trader panics instead of fighting.
                    // Math.max never shortens a panic already running. With forgiveHits of 2, hits
                    // one and two start panic, and the third sets anger, clears panic and may
                    // alert other traders.
                    if (behavior.panicBeforeDefense && playerHitCount <= behavior.forgiveHits) {
                        panicTicks = Math.max(panicTicks, behavior.panicSeconds * 20);
                        this.m_21561_(false);
                        this.m_6710_(null);
                        this.m_21573_().m_26573_();
                    }

                    if (playerHitCount > behavior.forgiveHits) {
                        this.angryPlayerUUID = player.m_20148_();
                        this.angryTicks = behavior.playerAggroSeconds * 20;
                        this.panicTicks = 0;

                        if (behavior.callNearbyTraders) {
                            alertNearbyTraders(player, behavior.alertRadius);
                        }
                    }
                }
            }
        }

        return super.m_6469_(source, amount);
    }

    /**
     * Searches the trader's bounding box grown by radius for other living configurable traders.
     * Each one checks its own profile, so a trader with defense turned off stays calm.
     */
    private void alertNearbyTraders(Player attacker, double radius) {
        for (ConfigurableTraderEntity other : this.m_9236_().m_6443_(
                ConfigurableTraderEntity.class,
                this.m_20191_().m_82400_(radius),
                entity -> entity != this && entity.m_6084_()
        )) {
            TraderBehaviorConfig otherBehavior = other.getTraderBehavior();

            if (otherBehavior.defenseEnabled && otherBehavior.retaliateAgainstPlayers) {
                other.forceAngerAt(attacker, otherBehavior.playerAggroSeconds);
            }
        }
    }

    // Hits from the same player within 10 ticks count as one attack.
    private boolean shouldCountAsNewPlayerAttack(Player player) {
        long now = this.m_9236_().m_46467_();

        if (lastPlayerAttackUUID != null && lastPlayerAttackUUID.equals(player.m_20148_())) {
            long passed = now - lastPlayerAttackGameTime;

            // A negative gap counts as a new attack. Hits at ticks 100, 105 and 110 are merged
            // into one.
            if (passed >= 0 && passed <= 10) {
                return false;
            }
        }

        // Only a new attack moves the window start, so in the example above a hit at 115 is 15
        // ticks after 100 and counts as a new attack.
        lastPlayerAttackUUID = player.m_20148_();
        lastPlayerAttackGameTime = now;
        return true;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // While a player is trading, rewards are also checked on every call, and the trader is
        // kept still and facing that player.
        if (!this.m_9236_().f_46443_
                && this.m_35306_()
                && this.m_7962_() != null) {
            Player tradingPlayer = this.m_7962_();
            this.lastTradingPlayerUUID = tradingPlayer.m_20148_();

            rewardCompletedTradesFromOffers(tradingPlayer);

            this.m_6858_(false);
            this.m_21573_().m_26573_();
            this.m_21563_().m_24960_(tradingPlayer, 30.0F, 30.0F);
        }

        TraderBehaviorConfig behavior = getTraderBehavior();

        if (!behavior.hostileMobsTargetTrader && !this.m_9236_().f_46443_) {
            // Every call clears the target of any mob within 24 blocks that is targeting this
            // trader, as long as hostileMobsTargetTrader is off.
            for (Mob mob : this.m_9236_().m_45976_(Mob.class, this.m_20191_().m_82400_(24.0))) {

                if (mob.m_5448_() == this) {
                    mob.m_6710_(null);
                }
            }
        }

        if (panicTicks > 0) {
            panicTicks--;
        }

        // angryPlayerUUID is dropped on the call after angryTicks has reached zero, not on the
        // call that lowers it to zero.
        if (angryTicks > 0) {
            angryTicks--;
        } else {
            angryPlayerUUID = null;
        }

        if (pricePenaltyTicks > 0) {
            pricePenaltyTicks--;
        }

        int swingTicks = this.f_19804_.m_135370_(MELEE_SWING_TICKS);

        if (swingTicks > 0) {
            this.f_19804_.m_135381_(MELEE_SWING_TICKS, swingTicks - 1);
        }

        if (this.m_9236_().f_46443_ && !isTraderAggressive()) {
            this.m_5810_();
        }
    }

    @Override
    protected @Nullable SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected @Nullable SoundEvent m_7975_(DamageSource damageSource) {
        return null;
    }

    @Override
    protected @Nullable SoundEvent m_5592_() {
        return null;
    }

    /**
     * Returns the same sound whether getYesSound is true or false.
     */
    @Override
    protected SoundEvent m_6068_(boolean getYesSound) {
        return SoundEvents.f_12019_;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * The profile id and combat counters are saved under prefixed keys. The UUIDs are written only
     * when set, which is why m_7378_ checks them with m_128403_ instead of m_128441_.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);

        tag.m_128359_("AdaptiveTraderProfile", getProfileId());
        tag.m_128405_("AdaptiveTraderPlayerHitCount", playerHitCount);
        tag.m_128405_("AdaptiveTraderAngryTicks", angryTicks);
        tag.m_128405_("AdaptiveTraderPricePenaltyTicks", pricePenaltyTicks);
        tag.m_128405_("AdaptiveTraderPanicTicks", panicTicks);
        tag.m_128356_("AdaptiveTraderLastPlayerAttackGameTime", lastPlayerAttackGameTime);

        if (lastPlayerAttackUUID != null) {
            tag.m_128362_("AdaptiveTraderLastPlayerAttackUUID", lastPlayerAttackUUID);
        }

        if (angryPlayerUUID != null) {
            tag.m_128362_("AdaptiveTraderAngryPlayer", angryPlayerUUID);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // setProfileId also clears any offers that super restored. A missing key leaves that field
        // at its current value.
        if (tag.m_128441_("AdaptiveTraderProfile")) {
            setProfileId(tag.m_128461_("AdaptiveTraderProfile"));
        }

        if (tag.m_128441_("AdaptiveTraderPlayerHitCount")) {
            playerHitCount = tag.m_128451_("AdaptiveTraderPlayerHitCount");
        }

        if (tag.m_128441_("AdaptiveTraderAngryTicks")) {
            angryTicks = tag.m_128451_("AdaptiveTraderAngryTicks");
        }

        if (tag.m_128441_("AdaptiveTraderPricePenaltyTicks")) {
            pricePenaltyTicks = tag.m_128451_("AdaptiveTraderPricePenaltyTicks");
        }

        if (tag.m_128441_("AdaptiveTraderPanicTicks")) {
            panicTicks = tag.m_128451_("AdaptiveTraderPanicTicks");
        }

        if (tag.m_128403_("AdaptiveTraderAngryPlayer")) {
            angryPlayerUUID = tag.m_128342_("AdaptiveTraderAngryPlayer");
        }

        if (tag.m_128441_("AdaptiveTraderLastPlayerAttackGameTime")) {
            lastPlayerAttackGameTime = tag.m_128454_("AdaptiveTraderLastPlayerAttackGameTime");
        }

        if (tag.m_128403_("AdaptiveTraderLastPlayerAttackUUID")) {
            lastPlayerAttackUUID = tag.m_128342_("AdaptiveTraderLastPlayerAttackUUID");
        }

        // Runs after all fields are restored, so the weapon choice sees the loaded profile.
        applyProfile();
    }
}
