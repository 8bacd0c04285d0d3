/*
 * Mod entry point that wires the trader into Forge when it is constructed. The deferred entity and
 * item registers and the attribute listener go on the mod event bus. Trader profiles are loaded
 * from config right away, and command registration is hooked on the main Forge event bus.
 */
package com.bravefen;

import com.bravefen.command.TraderCommands;
import com.bravefen.config.TraderConfigLoader;
import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.registry.ModEntities;
import com.bravefen.registry.ModItems;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(BraveFen.MOD_ID)
public class BraveFen {
    public static final String MOD_ID = "adaptive_traders";

    public BraveFen() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Both deferred registers are attached during construction, which is before Forge fires
        // its registry events on the mod bus.
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);

        modBus.addListener(this::registerAttributes);

        // Profiles are loaded once here; after that, only the reload command calls loadAll again.
        TraderConfigLoader.loadAll();

        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.CONFIGURABLE_TRADER.get(),
                ConfigurableTraderEntity.createAttributes().m_22265_());
    }

    private void registerCommands(RegisterCommandsEvent event) {
        TraderCommands.register(event.getDispatcher());
    }
}
