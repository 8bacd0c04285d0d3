// Stand-in for Minecraft 1.20.1's PathNavigation: walks the mob in a straight line to a position or an entity.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetPos = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        this.targetPos = null;
        this.targetEntity = entity;
        this.speed = speed;
        return true;
    }

    public boolean m_26571_() {
        return targetPos == null && targetEntity == null;
    }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
    }

    public void m_7638_() {
        if (targetEntity != null && !targetEntity.m_6084_()) {
            m_26573_();
        }
        if (m_26571_()) {
            return;
        }
        Vec3 goal = targetEntity != null ? targetEntity.m_20182_() : targetPos;
        if (walk(mob, goal, speed, 1.0D)) {
            m_26573_();
        }
    }

    /**
     * No pathfinding: each call steps straight toward the goal by speed times movement speed (1.2
     * × 0.25 = 0.3 blocks), snaps y to the heightmap and faces the goal.
     */
    public static boolean walk(Mob mob, Vec3 goal, double speed, double doneDistance) {
        double dx = goal.f_82479_ - mob.m_20185_();
        double dz = goal.f_82481_ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= doneDistance) {
            return true;
        }
        double step = Math.min(distance, speed * mob.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_));
        double x = mob.m_20185_() + dx / distance * step;
        double z = mob.m_20189_() + dz / distance * step;
        int y = mob.m_9236_().m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(x), (int) Math.floor(z));
        mob.m_7678_(x, y, z, (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F, mob.m_146909_());
        return false;
    }
}
