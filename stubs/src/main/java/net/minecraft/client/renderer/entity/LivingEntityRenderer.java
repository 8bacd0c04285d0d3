// Stand-in for Minecraft 1.20.1's LivingEntityRenderer: render scales the pose, sets up the model and picks the texture, drawing nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected M f_115290_;
    private ResourceLocation lastTexture;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
    }

    public M m_7200_() {
        return f_115290_;
    }

    public ResourceLocation lastTexture() {
        return lastTexture;
    }

    /**
     * Draws nothing, unlike Minecraft's render. It only calls m_7546_ and the model's m_6973_,
     * then records the texture.
     */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        m_7546_(entity, poseStack, partialTicks);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, entity.f_19797_ + partialTicks, 0.0F, 0.0F);
        lastTexture = m_5478_(entity);
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTickTime) {
    }
}
