// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only what Adaptive Traders calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
}
