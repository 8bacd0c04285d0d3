/*
 * Player-shaped model for the trader; its f_102608_ field is set from the entity's melee swing
 * counter before the inherited animation setup runs.
 */
package com.bravefen.client;

import com.bravefen.entity.ConfigurableTraderEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

public class ConfigurableTraderModel extends PlayerModel<ConfigurableTraderEntity> {
    public ConfigurableTraderModel(ModelPart root, boolean slim) {
        super(root, slim);
    }

    @Override
    public void m_6973_(ConfigurableTraderEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Maps a 12-tick countdown to progress: 12 ticks left gives 0, 6 gives 0.5 and 1 gives
        // about 0.92, while zero or negative ticks give 0.
        this.f_102608_ = entity.getMeleeSwingTicks() > 0 ? (12.0F - entity.getMeleeSwingTicks()) / 12.0F : 0.0F;

        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }
}
