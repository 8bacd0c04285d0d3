// Stand-in for Minecraft 1.20.1's client: its texture manager, and drawing an entity as a text report.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final TextureManager textureManager = new TextureManager();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    /**
     * render has no counterpart in Minecraft's client. It draws nothing and returns one line of
     * text naming the texture, the arm values, the attack time and the pose scale.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> String render(T entity) {
        EntityRenderer<T> renderer = (EntityRenderer<T>) renderers.computeIfAbsent(entity.m_6095_(), EntityRenderers::create);
        if (renderer == null) {
            return "No renderer for " + entity.m_5446_().getString();
        }
        PoseStack poseStack = new PoseStack();
        renderer.m_7392_(entity, entity.m_146908_(), 0.0F, poseStack, null, 15728880);
        StringBuilder report = new StringBuilder("Rendered " + entity.m_5446_().getString() + ": texture " + renderer.m_5478_(entity));
        if (renderer instanceof LivingEntityRenderer<?, ?> living) {
            EntityModel<?> model = living.m_7200_();
            if (model instanceof HumanoidModel<?> humanoid) {
                report.append(", right arm ").append(humanoid.f_102816_).append(", left arm ").append(humanoid.f_102815_);
            }
            report.append(", attack time ").append(model.f_102608_);
        }
        return report.append(", scale ").append(poseStack.scale()).toString();
    }
}
