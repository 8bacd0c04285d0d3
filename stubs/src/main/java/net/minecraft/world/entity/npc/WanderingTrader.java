// Stand-in for Minecraft 1.20.1's WanderingTrader (with what it takes from AbstractVillager): offers, the trading player and the trading screen.
package net.minecraft.world.entity.npc;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class WanderingTrader extends PathfinderMob {
    private Player tradingPlayer;
    protected MerchantOffers f_35261_;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    public MerchantOffers m_6616_() {
        if (f_35261_ == null) {
            f_35261_ = new MerchantOffers();
            m_7604_();
        }
        return f_35261_;
    }

    /**
     * Empty body, so no offers are added; Minecraft's WanderingTrader adds random trades.
     */
    protected void m_7604_() {
    }

    public boolean m_35306_() {
        return tradingPlayer != null;
    }

    public void m_7189_(Player player) {
        this.tradingPlayer = player;
    }

    public Player m_7962_() {
        return tradingPlayer;
    }

    public void m_45301_(Player player, Component title, int level) {
        player.f_36096_ = new MerchantMenu(this, player, title);
    }

    public void m_6996_(MerchantOffer offer) {
        offer.m_45374_();
        m_5496_(m_6068_(true), 1.0F, 1.0F);
    }

    protected SoundEvent m_6068_(boolean getYesSound) {
        // Gives null for either flag; Minecraft's WanderingTrader returns a yes or no sound.
        return null;
    }
}
