// Stand-in for Minecraft 1.20.1's WaterAvoidingRandomStrollGoal: now and then an idle mob walks to a dry spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Unlike Minecraft, this stub ignores whether the mob is ridden or how long it has been
        // idle.
        return mob.m_21573_().m_26571_() && mob.m_217043_().m_188503_(120) == 0;
    }

    @Override
    public void m_8056_() {
        int x = (int) Math.floor(mob.m_20185_()) + mob.m_217043_().m_188503_(21) - 10;
        int z = (int) Math.floor(mob.m_20189_()) + mob.m_217043_().m_188503_(21) - 10;
        int y = mob.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (mob.m_9236_().m_6425_(new BlockPos(x, y - 1, z)).m_76178_()) {
            mob.m_21573_().m_26519_(x + 0.5D, y, z + 0.5D, speedModifier);
        }
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }
}
