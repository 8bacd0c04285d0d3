// Stand-in for Minecraft 1.20.1's PanicGoal: a hurt mob runs to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Unlike Minecraft, burning or freezing never triggers panic in this stub.
        return mob.m_21188_() != null && mob.f_20916_ > 0;
    }

    @Override
    public void m_8056_() {
        double angle = mob.m_217043_().m_188500_() * Math.PI * 2.0D;
        mob.m_21573_().m_26519_(mob.m_20185_() + Math.cos(angle) * 5.0D, mob.m_20186_(), mob.m_20189_() + Math.sin(angle) * 5.0D, speedModifier);
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }
}
