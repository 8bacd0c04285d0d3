// Stand-in for Minecraft 1.20.1's FloatGoal: keeps the mob jumping while in water.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_20069_();
    }

    @Override
    public void m_8037_() {
        // Jumps on every tick, unlike Minecraft, which jumps on about four ticks in five.
        mob.m_21569_().m_24901_();
    }
}
