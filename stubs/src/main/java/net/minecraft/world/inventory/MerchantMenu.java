// Stand-in for Minecraft 1.20.1's MerchantMenu: the open trading screen; taking a result pays its costs and notifies the trader.
package net.minecraft.world.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu {
    private final WanderingTrader trader;
    private final Player player;
    private final Component title;

    public MerchantMenu(WanderingTrader trader, Player player, Component title) {
        this.trader = trader;
        this.player = player;
        this.title = title;
    }

    public WanderingTrader trader() {
        return trader;
    }

    public Component title() {
        return title;
    }

    public MerchantOffers offers() {
        return trader.m_6616_();
    }

    /**
     * Unlike Minecraft's slot-based menu, this stub trades straight from the player's inventory
     * and reports the outcome as a string.
     */
    public String takeResult(int index) {
        if (index < 0 || index >= offers().size()) {
            return "No offer " + index + ".";
        }
        MerchantOffer offer = offers().get(index);
        ItemStack costA = offer.m_45358_();
        ItemStack costB = offer.m_45364_();
        Inventory inventory = player.m_150109_();
        if (offer.m_45380_()) {
            return "Offer " + index + " is out of stock.";
        }
        if (inventory.count(costA.m_41720_()) < costA.m_41613_()
                || !costB.m_41619_() && inventory.count(costB.m_41720_()) < costB.m_41613_()) {
            return "Not enough items for offer " + index + ".";
        }
        inventory.remove(costA.m_41720_(), costA.m_41613_());
        if (!costB.m_41619_()) {
            inventory.remove(costB.m_41720_(), costB.m_41613_());
        }
        inventory.m_36054_(offer.m_45368_().m_41777_());
        trader.m_6996_(offer);
        return "Traded " + costA + (costB.m_41619_() ? "" : " + " + costB) + " for " + offer.m_45368_() + ".";
    }
}
