// Stand-in for Minecraft 1.20.1's Arrow: flies from its shoot velocity (with gravity) and hurts the first living entity it reaches with its base damage.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Entity {
    private Entity owner;
    private double baseDamage = 2.0D;

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity shooter) {
        this(EntityType.f_20548_, level);
        this.owner = shooter;
        m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
    }

    public void m_36781_(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).m_82541_();
        direction = new Vec3(
                direction.f_82479_ + (f_19796_.m_188500_() - 0.5D) * 0.015D * inaccuracy,
                direction.f_82480_ + (f_19796_.m_188500_() - 0.5D) * 0.015D * inaccuracy,
                direction.f_82481_ + (f_19796_.m_188500_() - 0.5D) * 0.015D * inaccuracy
        ).m_82490_(velocity);
        m_20334_(direction.f_82479_, direction.f_82480_, direction.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_();
        int steps = Math.max(1, (int) Math.ceil(motion.m_82553_() / 0.25D));
        for (int i = 0; i < steps && m_6084_(); i++) {
            m_6034_(m_20185_() + motion.f_82479_ / steps, m_20186_() + motion.f_82480_ / steps, m_20189_() + motion.f_82481_ / steps);
            Vec3 point = m_20182_();
            AABB at = new AABB(point.f_82479_, point.f_82480_, point.f_82481_, point.f_82479_, point.f_82480_, point.f_82481_).m_82400_(0.3D);
            for (LivingEntity hit : m_9236_().m_6443_(LivingEntity.class, at, entity -> entity != owner && entity.m_6084_())) {
                // Deals the fixed base damage; Minecraft's arrow scales it by its speed, rounding
                // up, and may add a critical bonus.
                hit.m_6469_(new DamageSource(this, owner), (float) baseDamage);
                m_146870_();
                return;
            }
            // A non-air block removes the arrow at once; Minecraft's arrow sticks in the block and
            // can be picked up.
            if (!m_9236_().m_8055_(BlockPos.containing(point.f_82479_, point.f_82480_, point.f_82481_)).m_60795_()) {
                m_146870_();
                return;
            }
        }
        m_20334_(motion.f_82479_ * 0.99D, motion.f_82480_ * 0.99D - 0.05D, motion.f_82481_ * 0.99D);
        if (f_19797_ > 200) {
            m_146870_();
        }
    }
}
