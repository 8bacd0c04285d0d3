/*
 * Client-only mod-bus subscriber that binds the mod's configurable trader entity type to
 * ConfigurableTraderRenderer when Forge fires the renderer registration event.
 */
package com.bravefen.client;

import com.bravefen.BraveFen;
import com.bravefen.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = BraveFen.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEvents {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() resolves the entity type here, after registration has run; resolving it earlier
        // would throw.
        event.registerEntityRenderer(ModEntities.CONFIGURABLE_TRADER.get(), ConfigurableTraderRenderer::new);
    }
}
