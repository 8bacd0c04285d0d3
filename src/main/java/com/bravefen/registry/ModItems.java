/*
 * Registers one spawn egg item for the configurable trader under the same namespace, again through
 * a DeferredRegister.
 */
package com.bravefen.registry;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "adaptive_traders");

    /**
     * The entity type is passed as its RegistryObject rather than as a resolved value, and the two
     * hex ints are the egg's background and highlight colours.
     */
    public static final RegistryObject<Item> CONFIGURABLE_TRADER_SPAWN_EGG =
            ITEMS.register("configurable_trader_spawn_egg",
                    () -> new ForgeSpawnEggItem(
                            ModEntities.CONFIGURABLE_TRADER,
                            0x6B4F2A,
                            0xD6B15A,
                            new Item.Properties()
                    )
            );
}
