/*
 * Turns trader deaths into reputation changes on the Forge event bus. Only
 * ConfigurableTraderEntity deaths credited to a player count. The killer is the source's m_7639_
 * entity when it is living, otherwise the trader's m_21188_ result. Entities whose persistent data
 * carries the AdaptiveArrivalGuard flag go to TraderReputationManager.onBodyguardKilled along with
 * their owner; all others go to onTraderKilled.
 */
package com.bravefen.reputation;

import com.bravefen.entity.ConfigurableTraderEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "adaptive_traders", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TraderReputationEvents {
    private static final String TAG_GUARD = "AdaptiveArrivalGuard";
    private static final String TAG_GUARD_OWNER = "AdaptiveGuardOwner";

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ConfigurableTraderEntity deadTrader)) {
            return;
        }

        Entity killerEntity = event.getSource().m_7639_();
        LivingEntity killer = null;

        if (killerEntity instanceof LivingEntity livingKiller) {
            killer = livingKiller;
        }

        // Fall back to the last attacker when the damage source carries no entity.
        if (killer == null) {
            killer = deadTrader.m_21188_();
        }

        if (!(killer instanceof Player player)) {
            return;
        }

        // Players for whom m_7500_ or m_5833_ is true change no reputation.
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        // The guard flag is read from persistent data, so it follows the entity through saves.
        if (deadTrader.getPersistentData().m_128471_(TAG_GUARD)) {
            ConfigurableTraderEntity owner = findOwner(deadTrader);
            TraderReputationManager.onBodyguardKilled(deadTrader, owner, player);
        } else {
            TraderReputationManager.onTraderKilled(deadTrader, player);
        }
    }

    /**
     * Returns null when the level is not a ServerLevel, when no owner UUID is stored, or when
     * m_8791_ resolves that UUID to nothing or to something other than a trader; onBodyguardKilled
     * then receives null.
     */
    private static ConfigurableTraderEntity findOwner(ConfigurableTraderEntity guard) {
        if (!(guard.m_9236_() instanceof ServerLevel level)) {
            return null;
        }

        if (!guard.getPersistentData().m_128403_(TAG_GUARD_OWNER)) {
            return null;
        }

        Entity entity = level.m_8791_(guard.getPersistentData().m_128342_(TAG_GUARD_OWNER));

        if (entity instanceof ConfigurableTraderEntity owner) {
            return owner;
        }

        return null;
    }
}
