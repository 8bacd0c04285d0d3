// Stand-in for Minecraft 1.20.1's MerchantOffer: costs, result, uses and the special price difference.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private final int maxUses;
    private int uses;
    private int specialPriceDiff;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        // xp and priceMultiplier are ignored, unlike Minecraft.
        this.maxUses = maxUses;
    }

    public ItemStack m_45352_() {
        return baseCostA;
    }

    public ItemStack m_45358_() {
        // Only the special price difference counts, clamped to 1..64; Minecraft adds demand and
        // clamps to the stack limit.
        return baseCostA.m_255036_(Math.max(1, Math.min(64, baseCostA.m_41613_() + specialPriceDiff)));
    }

    public ItemStack m_45364_() {
        return costB;
    }

    public ItemStack m_45368_() {
        return result;
    }

    public int m_45371_() {
        return uses;
    }

    public void m_45374_() {
        uses++;
    }

    public boolean m_45380_() {
        return uses >= maxUses;
    }

    public void m_45353_(int amount) {
        specialPriceDiff += amount;
    }

    @Override
    public String toString() {
        return m_45358_() + (costB.m_41619_() ? "" : " + " + costB) + " -> " + result + " (uses " + uses + "/" + maxUses + ")";
    }
}
