// Stand-in for Minecraft 1.20.1's RandomLookAroundGoal: now and then turns the mob a random way.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_217043_().m_188501_() < 0.02F;
    }

    @Override
    public void m_8056_() {
        mob.m_146922_(mob.m_217043_().m_188501_() * 360.0F);
    }

    @Override
    public boolean m_8045_() {
        // Ends at once, unlike Minecraft, which keeps looking the new way for a short while.
        return false;
    }
}
