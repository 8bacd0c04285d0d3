// Stand-in for Minecraft 1.20.1's Zombie: walks to the nearest player or trader and hits it.
package net.minecraft.world.entity.monster;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return m_33035_()
                .m_22268_(Attributes.f_22277_, 35.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(Attributes.f_22281_, 3.0D);
    }

    @Override
    protected void m_8099_() {
        // Only this one goal is added, and it picks its own target; Minecraft's Zombie adds
        // several goals and also targets villagers, iron golems and turtles.
        this.f_21345_.m_25352_(2, new AttackNearestGoal());
    }

    private boolean isPrey(LivingEntity entity) {
        return entity.m_6084_() && (entity instanceof WanderingTrader
                || entity instanceof Player player && !player.m_7500_() && !player.m_5833_());
    }

    private class AttackNearestGoal extends Goal {
        private int attackCooldown;

        private AttackNearestGoal() {
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (m_5448_() == null || !isPrey(m_5448_())) {
                m_6710_(m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(m_21133_(Attributes.f_22277_)), Zombie.this::isPrey)
                        .stream().min(Comparator.comparingDouble(Zombie.this::m_20280_)).orElse(null));
            }
            return m_5448_() != null;
        }

        @Override
        public void m_8041_() {
            m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = m_5448_();
            if (target == null) {
                return;
            }
            m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (m_20280_(target) > 2.0D * 2.0D) {
                m_21573_().m_5624_(target, 1.0D);
            } else if (attackCooldown <= 0) {
                m_21573_().m_26573_();
                m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                m_7327_(target);
                attackCooldown = 20;
            }
        }
    }
}
