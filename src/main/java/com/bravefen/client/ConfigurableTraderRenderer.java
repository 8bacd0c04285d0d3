/*
 * Draws the trader with a player-shaped model, takes its texture from the profile's skin, sets arm
 * poses each frame and scales it down slightly. The texture lookup goes through TraderConfigLoader
 * for the profile and TraderSkinManager for the loaded texture. The pose logic runs just before
 * the inherited render call, so the model is posed when drawing starts.
 */
package com.bravefen.client;

import com.bravefen.config.TraderConfigLoader;
import com.bravefen.config.TraderProfile;
import com.bravefen.entity.ConfigurableTraderEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;

public class ConfigurableTraderRenderer extends HumanoidMobRenderer<ConfigurableTraderEntity, PlayerModel<ConfigurableTraderEntity>> {

    public ConfigurableTraderRenderer(EntityRendererProvider.Context context) {
        super(context,
                new ConfigurableTraderModel(
                        context.m_174023_(ModelLayers.f_171162_),
                        false
                ),
                0.5F
        );
    }

    @Override
    public ResourceLocation m_5478_(ConfigurableTraderEntity entity) {
        // Runs on every render. TraderSkinManager caches by skin name, so only the first lookup of
        // a name reads the disk.
        TraderProfile profile = TraderConfigLoader.getProfile(entity.getProfileId());
        return TraderSkinManager.getSkin(profile.skin);
    }

    @Override
    public void m_7392_(
            ConfigurableTraderEntity entity,
            float entityYaw,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight
    ) {
        PlayerModel<ConfigurableTraderEntity> model = this.m_7200_();

        // One model instance is shared by every trader this renderer draws, so both poses are
        // reset for each entity. Without the reset, a pose set for one trader would carry over to
        // the next.
        model.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        model.f_102815_ = HumanoidModel.ArmPose.EMPTY;

        // While m_6117_ holds with the off hand active, f_102815_ shows ITEM, whether or not the
        // trader is aggressive.
        if (entity.m_6117_()) {
            if (entity.m_7655_() == InteractionHand.OFF_HAND) {
                model.f_102815_ = HumanoidModel.ArmPose.ITEM;
            }
        }

        // Weapon poses apply only to aggressive traders. An f_42717_ item from m_21205_ gives
        // CROSSBOW_CHARGE during main-hand use and CROSSBOW_HOLD otherwise. An f_42411_ item gives
        // BOW_AND_ARROW only during main-hand use and stays EMPTY between uses.
        if (entity.isTraderAggressive()) {
            if (entity.m_21205_().m_150930_(Items.f_42717_)) {
                model.f_102816_ = entity.m_6117_() && entity.m_7655_() == InteractionHand.MAIN_HAND
                        ? HumanoidModel.ArmPose.CROSSBOW_CHARGE
                        : HumanoidModel.ArmPose.CROSSBOW_HOLD;
            } else if (entity.m_21205_().m_150930_(Items.f_42411_)) {
                if (entity.m_6117_() && entity.m_7655_() == InteractionHand.MAIN_HAND) {
                    model.f_102816_ = HumanoidModel.ArmPose.BOW_AND_ARROW;
                }
            }
        }

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7546_(ConfigurableTraderEntity entity, PoseStack poseStack, float partialTickTime) {
        // Applies a uniform 15/16 scale on every axis; partialTickTime is not used.
        poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
    }
}
