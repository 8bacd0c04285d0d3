// Stand-in for Minecraft 1.20.1's MoveControl: moves the mob straight to the wanted position.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private final Mob mob;
    private Vec3 wanted;
    private double speed;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wanted = new Vec3(x, y, z);
        this.speed = speed;
    }

    public void m_8126_() {
        if (wanted != null && PathNavigation.walk(mob, wanted, speed, 0.5D)) {
            wanted = null;
        }
    }
}
