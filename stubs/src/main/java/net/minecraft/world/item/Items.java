// Stand-in for Minecraft 1.20.1's Items: the vanilla items that Adaptive Traders' configs and code name, and a few item tags.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties()));
    public static final Item f_42437_ = register("enchanted_golden_apple", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_151052_ = register("copper_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(new Item.Properties().m_41487_(1).attackDamage(5.0D)));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(new Item.Properties().m_41487_(1).attackDamage(6.0D)));
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(new Item.Properties().m_41487_(1).attackDamage(7.0D)));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(new Item.Properties().m_41487_(1).attackDamage(8.0D)));

    /**
     * Tags come from this fixed table, and only items in the minecraft namespace can match;
     * Minecraft loads tags from data packs.
     */
    private static final Map<ResourceLocation, Set<String>> TAGS = Map.of(
            new ResourceLocation("forge", "ingots/iron"), Set.of("iron_ingot"),
            new ResourceLocation("forge", "ingots/copper"), Set.of("copper_ingot"),
            new ResourceLocation("forge", "ingots"), Set.of("iron_ingot", "copper_ingot", "gold_ingot", "netherite_ingot"),
            new ResourceLocation("forge", "gems/diamond"), Set.of("diamond")
    );

    static {
        // These are registered as plain Item with no constant; Minecraft gives each item a
        // constant, and items such as arrow use their own classes.
        for (String id : new String[] {"emerald", "diamond", "netherite_ingot", "string", "leather", "bone", "spider_eye",
                "rotten_flesh", "gunpowder", "bread", "golden_carrot", "cooked_beef", "cooked_porkchop", "cooked_chicken",
                "baked_potato", "arrow"}) {
            register(id, new Item(new Item.Properties()));
        }
        register("shield", new Item(new Item.Properties().m_41487_(1)));
    }

    private static Item register(String id, Item item) {
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    static boolean isInTag(Item item, ResourceLocation tag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && id.m_135827_().equals("minecraft") && TAGS.getOrDefault(tag, Set.of()).contains(id.m_135815_());
    }
}
