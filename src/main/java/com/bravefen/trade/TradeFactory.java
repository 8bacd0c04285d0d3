/*
 * Builds MerchantOffer trades from config entries in three ways: fixed trades from TradeEntry,
 * trades for one item sized by how much of it the player carries, and trades generated by scanning
 * the player's inventory against a DynamicScanConfig. Every stack comes from createStack, which
 * parses "id" or "id{nbt}" strings and returns an empty stack on any failure. Callers treat an
 * empty stack as no offer, either returning null or skipping it.
 */
package com.bravefen.trade;

import com.bravefen.config.DynamicScanConfig;
import com.bravefen.config.DynamicTradeEntry;
import com.bravefen.config.TradeEntry;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.registries.ForgeRegistries;

public class TradeFactory {
    /**
     * Returns null when either main stack fails to resolve. A second cost that is blank, has a
     * zero count or cannot be resolved is dropped, and the offer falls back to the one-input form.
     */
    public static MerchantOffer createOffer(TradeEntry entry) {
        ItemStack buy = createStack(entry.buy, entry.buyCount);
        ItemStack sell = createStack(entry.sell, entry.sellCount);
        if (buy.m_41619_() || sell.m_41619_()) return null;
        if (entry.buy2 != null && !entry.buy2.isBlank() && entry.buy2Count > 0) {
            ItemStack buy2 = createStack(entry.buy2, entry.buy2Count);
            if (!buy2.m_41619_()) return new MerchantOffer(buy, buy2, sell, entry.maxUses, entry.xp, entry.priceMultiplier);
        }
        return new MerchantOffer(buy, sell, entry.maxUses, entry.xp, entry.priceMultiplier);
    }

    /**
     * Sizes the trade from what the player holds: any offer needs at least minCount, and holding
     * bulkBuyCount or more switches to the bulk amounts. Example: with minCount 8 and bulkBuyCount
     * 64, holding 70 uses the bulk pair, 20 the normal pair, and 5 gives null. A bulkBuyCount of
     * zero or less turns the bulk tier off.
     */
    public static MerchantOffer createDynamicOffer(DynamicTradeEntry entry, Player player) {
        Item item = getItem(entry.buy);
        if (item == null) return null;
        int count = countItem(player, item);
        if (count < entry.minCount) return null;
        int buyCount = entry.normalBuyCount;
        int sellCount = entry.normalSellCount;
        if (entry.bulkBuyCount > 0 && count >= entry.bulkBuyCount) {
            buyCount = entry.bulkBuyCount;
            sellCount = entry.bulkSellCount;
        }
        ItemStack buy = createStack(entry.buy, buyCount);
        ItemStack sell = createStack(entry.sell, sellCount);
        if (buy.m_41619_() || sell.m_41619_()) return null;
        return new MerchantOffer(buy, sell, entry.maxUses, entry.xp, entry.priceMultiplier);
    }

    public static List<MerchantOffer> createDynamicScanOffers(DynamicScanConfig scan, Player player) {
        List<MerchantOffer> offers = new ArrayList<>();
        if (scan == null || !scan.enabled) return offers;
        // The reward item is checked once up front; if it cannot be built, no scan offers are
        // made.
        ItemStack sell = createStack(scan.sell, scan.normalSellCount);
        if (sell.m_41619_()) return offers;
        Set<Item> scanned = new HashSet<>();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            // The set lets each item type produce at most one offer however many stacks the player
            // has; countItem then adds up all of them.
            if (!scanned.add(item)) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) continue;
            String idString = id.toString();
            if (!isAllowedByScan(scan, stack, id, idString)) continue;
            int count = countItem(player, item);
            // Unlike createDynamicOffer, the scan requires at least normalBuyCount, so the normal
            // trade can always be paid.
            if (count < scan.normalBuyCount) continue;
            int buyCount = scan.normalBuyCount;
            int sellCount = scan.normalSellCount;
            if (scan.bulkBuyCount > 0 && count >= scan.bulkBuyCount) {
                buyCount = scan.bulkBuyCount;
                sellCount = scan.bulkSellCount;
            }
            ItemStack buy = new ItemStack(item, buyCount);
            // The reward is rebuilt for each offer because its count depends on whether the bulk
            // tier applied.
            ItemStack rewardStack = createStack(scan.sell, sellCount);
            if (!buy.m_41619_() && !rewardStack.m_41619_()) {
                offers.add(new MerchantOffer(buy, rewardStack, scan.maxUses, scan.xp, scan.priceMultiplier));
            }
            // Stops once offers reach maxOffers, so earlier inventory slots take priority.
            if (offers.size() >= scan.maxOffers) break;
        }
        return offers;
    }

    /**
     * The blacklist is checked first, then a non-empty whitelist decides on its own. Otherwise the
     * mode string, compared case-insensitively, selects modid or tag matching, and a mode that
     * matches none of the checks admits nothing.
     */
    private static boolean isAllowedByScan(DynamicScanConfig scan, ItemStack stack, ResourceLocation id, String idString) {
        if (scan.blacklist.contains(idString)) return false;
        // A non-empty whitelist overrides the scan mode
        if (!scan.whitelist.isEmpty()) return scan.whitelist.contains(idString);
        if (scan.mode.equalsIgnoreCase("modid")) return id.m_135827_().equals(scan.modid);
        if (scan.mode.equalsIgnoreCase("tag")) {
            try {
                TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(scan.tag));
                return stack.m_204117_(tag);
            } catch (Exception e) {
                System.err.println("[Adaptive Traders] Invalid scan tag: " + scan.tag);
                return false;
            }
        }
        if (scan.mode.equalsIgnoreCase("whitelist")) return scan.whitelist.contains(idString);
        return false;
    }

    private static int countItem(Player player, Item item) {
        int count = 0;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }

        return count;
    }

    /**
     * Example: "minecraft:stone{display:{}}" splits at the first brace into the id and the NBT.
     * Counts below 1 become 1, so 0 or -5 both give a one-item stack. Invalid NBT, a null id or an
     * id missing from the item registry each log and return the empty stack.
     */
    public static ItemStack createStack(String input, int count) {
        if (input == null || input.isBlank()) return ItemStack.f_41583_;

        String text = input.trim();
        int safeCount = Math.max(1, count);

        String idText = text;
        CompoundTag nbt = null;

        // Anything from the first '{' on is parsed as item NBT
        int nbtStart = text.indexOf('{');

        if (nbtStart >= 0) {
            idText = text.substring(0, nbtStart).trim();
            String nbtText = text.substring(nbtStart).trim();

            try {
                nbt = TagParser.m_129359_(nbtText);
            } catch (CommandSyntaxException e) {
                System.err.println("[Adaptive Traders] Invalid item NBT: " + input);
                e.printStackTrace();
                return ItemStack.f_41583_;
            }
        }

        ResourceLocation id = ResourceLocation.m_135820_(idText);

        if (id == null) {
            System.err.println("[Adaptive Traders] Invalid item id: " + input);
            return ItemStack.f_41583_;
        }

        if (!BuiltInRegistries.f_257033_.m_7804_(id)) {
            System.err.println("[Adaptive Traders] Unknown item id: " + id);
            return ItemStack.f_41583_;
        }

        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        ItemStack stack = new ItemStack(item, safeCount);

        if (nbt != null) {
            stack.m_41751_(nbt.m_6426_());
        }

        return stack;
    }

    /**
     * Exceptions from the ResourceLocation constructor are caught and become null, which
     * createDynamicOffer treats as no offer.
     */
    private static Item getItem(String id) {
        try {
            ResourceLocation location = new ResourceLocation(id);
            return ForgeRegistries.ITEMS.getValue(location);
        } catch (Exception ignored) {
            return null;
        }
    }
}
