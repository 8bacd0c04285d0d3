// Stand-in for Minecraft 1.20.1's Bootstrap: registers the vanilla items and entity types that the stand-in world uses.
package net.minecraft.server;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Bootstrap {
    /**
     * Unlike the real bootstrap, which fills every built-in registry once, this only registers the
     * zombie, arrow and player types and two default attribute sets.
     */
    public static void m_135870_() {
        if (Items.f_41852_ == null) {
            throw new IllegalStateException("Items not registered");
        }
        ForgeRegistry<EntityType<?>> entityTypes = (ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES;
        entityTypes.register(new ResourceLocation("zombie"), EntityType.f_20501_);
        entityTypes.register(new ResourceLocation("arrow"), EntityType.f_20548_);
        entityTypes.register(new ResourceLocation("player"), EntityType.f_20532_);
        DefaultAttributes.SUPPLIERS.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
        DefaultAttributes.SUPPLIERS.put(EntityType.f_20532_, AttributeSupplier.m_22244_()
                .m_22266_(Attributes.f_22276_)
                .m_22268_(Attributes.f_22281_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.1D)
                .m_22265_());
    }
}
