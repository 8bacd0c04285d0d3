/*
 * Registers a single entity type, the configurable trader, in the "adaptive_traders" namespace
 * through a DeferredRegister, whose entries are added only once ENTITIES is attached to an event
 * bus.
 */
package com.bravefen.registry;

import com.bravefen.entity.ConfigurableTraderEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "adaptive_traders");

    /**
     * The builder runs inside the supplier, at registration time. Its final id string matches the
     * registry name, and this RegistryObject is what ModItems passes to the spawn egg.
     */
    public static final RegistryObject<EntityType<ConfigurableTraderEntity>> CONFIGURABLE_TRADER =
            ENTITIES.register("configurable_trader",
                    () -> EntityType.Builder.<ConfigurableTraderEntity>m_20704_(
                                    ConfigurableTraderEntity::new,
                                    MobCategory.MISC
                            )
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(10)
                            .m_20717_(3)
                            .m_20712_("configurable_trader")
            );
}
