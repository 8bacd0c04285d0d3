// Stand-in for Minecraft 1.20.1's LookControl: turns the mob toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * Sets the yaw at once and ignores both limits and the pitch, unlike Minecraft, which turns
     * the head gradually.
     */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        double dx = entity.m_20185_() - mob.m_20185_();
        double dz = entity.m_20189_() - mob.m_20189_();
        mob.m_146922_((float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F);
    }

}
