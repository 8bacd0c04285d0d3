/*
 * Runs a trader's defensive combat. It picks a target, preferring a remembered angry player and
 * otherwise the best-scored visible hostile mob. On each step it chooses between healing, melee
 * and ranged fighting, and each branch sets the shared state field. The start check captures both
 * held items and seeds the memory timers. The per-step method ticks timers and visibility, reacts
 * to a fresh hit, then tries healing before melee and melee before ranged. The reset method zeroes
 * the counters and puts the captured items back, so a swapped-in melee weapon or eating food does
 * not stay in hand.
 */
package com.bravefen.entity;

import com.bravefen.config.TraderBehaviorConfig;
import com.bravefen.trade.TradeFactory;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TraderDefendGoal extends Goal {
    /**
     * Memory given to a revenge target: 20 * 60 = 1200 steps, against 200 for other targets.
     * tickVisibility pins it back to this value every step while the player stays valid, so it
     * runs out only when that player stops qualifying.
     */
    private static final int REVENGE_MEMORY_TICKS = 20 * 60;
    /**
     * Range limit for revenge players, checked against trader.m_20270_ both in the continue check
     * and in findRevengeTarget.
     */
    private static final double REVENGE_MAX_DISTANCE = 96.0D;

    /**
     * The tick paths write this label, but only tickRangedSmart reads it, to keep a retreat going
     * while retreatTicks lasts.
     */
    private enum CombatState {
        IDLE,
        CHASING,
        AIMING,
        SHOOTING,
        RETREATING,
        MELEE,
        HEALING
    }

    private final ConfigurableTraderEntity trader;
    private LivingEntity target;
    private CombatState state = CombatState.IDLE;

    private int cooldown;
    private int chargeTicks;
    private int retreatTicks;
    /**
     * Number of retreats that may still start. It is 3 at start and drops by one per retreat. A
     * hit raises it to at least 2, and each shot adds one, up to 3.
     */
    private int retreatBudget;
    private int healTicks;
    private int healCooldownTicks;
    private int seeTime;
    private int targetMemoryTicks;
    private int repositionCooldown;
    /**
     * Always 1 or -1. It flips on a hit and may flip at random in moveSideStep, and it picks the
     * side used by strafing, retreating and eating moves.
     */
    private int strafeDirection = 1;
    /**
     * Value of trader.f_20916_ seen on the previous step, used to detect that it has risen since.
     */
    private int lastHurtTime;
    private boolean healing;
    private Vec3 lastKnownTargetPos = Vec3.f_82478_;
    /**
     * Held items captured when the goal starts. The reset puts them back in both hands, and
     * shouldUseMelee and restoreRangedWeaponIfSafe read the main-hand one to learn the trader's
     * own weapon.
     */
    private ItemStack originalMainHand = ItemStack.f_41583_;
    private ItemStack originalOffHand = ItemStack.f_41583_;

    public TraderDefendGoal(ConfigurableTraderEntity trader) {
        this.trader = trader;
        // Declares MOVE, LOOK and JUMP as the controls this goal uses.
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    /**
     * Starts only when defense is enabled, the trader isn't panicking and findTarget returns a
     * target passing m_6084_. It then records the held items, the hurt counter and the target
     * position, and gives 1200 steps of memory to a revenge target or 200 to any other.
     */
    @Override
    public boolean m_8036_() {
        TraderBehaviorConfig behavior = trader.getTraderBehavior();

        if (!behavior.defenseEnabled) return false;
        if (trader.isPanickingBeforeFight()) return false;

        // The target field is assigned even when the method goes on to return false.
        target = findTarget(behavior);
        if (target != null && target.m_6084_()) {
            originalMainHand = trader.m_21205_().m_41777_();
            originalOffHand = trader.m_21206_().m_41777_();
            state = CombatState.CHASING;
            targetMemoryTicks = isRevengeTarget(target) ? REVENGE_MEMORY_TICKS : 200;
            seeTime = 0;
            retreatBudget = 3;
            // Seeding lastHurtTime here keeps the first step from treating earlier damage as a new
            // hit.
            lastHurtTime = trader.f_20916_;
            lastKnownTargetPos = target.m_20182_();
            trader.m_21561_(true);
            return true;
        }

        return false;
    }

    /**
     * A dead player target first has its combat memory cleared. A revenge target continues while
     * memory remains and it is within 96. Any other target continues within defenseRange + 18
     * whatever its memory (34 for a range of 16), or beyond that while memory remains.
     */
    @Override
    public boolean m_8045_() {
        TraderBehaviorConfig behavior = trader.getTraderBehavior();
        if (trader.isPanickingBeforeFight()) return false;
        if (target instanceof Player player && isDeadPlayer(player)) {
            trader.clearCombatMemoryFor(player);
            return false;
        }

        if (target != null && target.m_6084_() && behavior.defenseEnabled) {
            if (isRevengeTarget(target)) {
                return targetMemoryTicks > 0 && trader.m_20270_(target) <= REVENGE_MAX_DISTANCE;
            }

            if (trader.m_20270_(target) <= behavior.defenseRange + 18.0D) {
                return true;
            }

            return targetMemoryTicks > 0;
        }

        return false;
    }

    /**
     * Resets every counter and flag except healCooldownTicks, strafeDirection, lastHurtTime and
     * lastKnownTargetPos, so a running heal cooldown still applies if the goal restarts soon
     * after.
     */
    @Override
    public void m_8041_() {
        target = null;
        state = CombatState.IDLE;
        cooldown = 0;
        chargeTicks = 0;
        retreatTicks = 0;
        retreatBudget = 0;
        healTicks = 0;
        seeTime = 0;
        targetMemoryTicks = 0;
        repositionCooldown = 0;
        healing = false;

        trader.m_21561_(false);
        trader.m_6858_(false);
        trader.m_5810_();
        trader.m_21573_().m_26573_();

        // Restoring both hands undoes a melee weapon switch and any food left in the off hand.
        trader.m_21008_(InteractionHand.MAIN_HAND, originalMainHand.m_41777_());
        trader.m_21008_(InteractionHand.OFF_HAND, originalOffHand.m_41777_());
    }

    /**
     * Order matters here. Timers and visibility update first, then a fresh hit interrupts eating,
     * then lost memory triggers a new search. Only after that is exactly one of healing, melee or
     * ranged run for the step.
     */
    @Override
    public void m_8037_() {
        if (target == null) return;
        if (target instanceof Player player && isDeadPlayer(player)) {
            trader.clearCombatMemoryFor(player);
            m_8041_();
            return;
        }

        TraderBehaviorConfig behavior = trader.getTraderBehavior();
        tickTimers();
        tickVisibility();

        // A rise in f_20916_ since the last step counts as a new hit: the strafe side flips,
        // eating stops and at least two retreats become available again.
        if (trader.f_20916_ > lastHurtTime) {
            strafeDirection *= -1;

            if (healing) {
                interruptHealing();
            }

            if (retreatBudget < 2) {
                retreatBudget = 2;
            }
        }
        lastHurtTime = trader.f_20916_;

        // The search does not reset memory, so the counter stays at or below zero until
        // tickVisibility next sees a target, and the search repeats every step until then.
        if (targetMemoryTicks <= 0) {
            target = findTarget(behavior);
            if (target == null) {
                m_8041_();
                return;
            }
        }

        // Healing takes priority; while it returns true, the trader only backs off and does not
        // aim or attack.
        if (tryHeal(behavior)) {
            state = CombatState.HEALING;
            return;
        }

        trader.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double distance = trader.m_20270_(target);
        // If melee isn't chosen, the ranged weapon is put back only once the target is far enough
        // away.
        if (shouldUseMelee(behavior, distance)) {
            state = CombatState.MELEE;
            switchToMeleeWeapon(behavior);
            tickMelee(behavior, distance);
            return;
        }

        restoreRangedWeaponIfSafe(behavior, distance);
        tickRangedSmart(behavior, distance);
    }

    /**
     * Combines several death checks and treats null as dead.
     */
    private boolean isDeadPlayer(Player player) {
        return player == null || !player.m_6084_() || player.m_21224_() || player.m_21223_() <= 0.0F;
    }

    /**
     * Each timer drops by one per step and stops at zero.
     */
    private void tickTimers() {
        if (cooldown > 0) cooldown--;
        if (retreatTicks > 0) retreatTicks--;
        if (healCooldownTicks > 0) healCooldownTicks--;
        if (repositionCooldown > 0) repositionCooldown--;
    }

    /**
     * For a revenge player, anger is renewed and memory is pinned to 1200 unless the player died
     * or m_7500_ or m_5833_ is true; in that case memory is cleared and the counter zeroed, so the
     * goal ends. Other targets get 200 steps whenever seen and lose one per unseen step. seeTime
     * rises on sight and falls toward zero otherwise.
     */
    private void tickVisibility() {
        boolean canSee = trader.m_142582_(target);

        if (isRevengeTarget(target)) {
            if (target instanceof Player player) {
                if (isDeadPlayer(player) || player.m_7500_() || player.m_5833_()) {
                    trader.clearCombatMemoryFor(player);
                    targetMemoryTicks = 0;
                    return;
                }
                trader.forceAngerAt(player, trader.getTraderBehavior().playerAggroSeconds);
            }
            if (canSee) {
                seeTime++;
                lastKnownTargetPos = target.m_20182_();
            } else {
                seeTime = Math.max(0, seeTime - 1);
            }
            targetMemoryTicks = REVENGE_MEMORY_TICKS;
            return;
        }

        if (canSee) {
            seeTime++;
            targetMemoryTicks = 200;
            lastKnownTargetPos = target.m_20182_();
        } else {
            seeTime = Math.max(0, seeTime - 1);
            targetMemoryTicks--;
        }
    }

    /**
     * Ranged logic in priority order. In water the trader only approaches or holds while charging.
     * With the target unseen it heads for the remembered position. Beyond defenseRange it closes
     * in. Inside range it retreats, side-steps or holds, and fires once seeTime reaches 6 and the
     * cooldown is over.
     */
    private void tickRangedSmart(TraderBehaviorConfig behavior, double distance) {
        boolean canSee = trader.m_142582_(target);

        if (trader.m_20069_()) {
            state = CombatState.CHASING;
            trader.m_6858_(false);
            // In water it holds position only while within rangedRetreatDistance and seeing the
            // target. Charging is allowed up to defenseRange + 8, but firing needs sight and
            // defenseRange.
            if (distance > behavior.rangedRetreatDistance || !canSee) {
                moveToRememberedTarget();
            } else {
                trader.m_21573_().m_26573_();
            }
            if (distance <= behavior.defenseRange + 8.0D && cooldown <= 0) {
                chargeWeaponAndMaybeShoot(behavior, canSee && distance <= behavior.defenseRange);
            }
            return;
        }

        if (!canSee) {
            state = CombatState.CHASING;
            trader.m_6858_(true);
            moveToRememberedTarget();
            // Only a revenge target gets blind charging here, and canShootNow is false, so charge
            // builds but no arrow is fired.
            if (isRevengeTarget(target) && distance <= behavior.defenseRange + 8.0D && cooldown <= 0) {
                chargeWeaponAndMaybeShoot(behavior, false);
            } else if (seeTime <= 0 && !trader.m_6117_()) {
                chargeTicks = 0;
            }
            return;
        }

        if (distance > behavior.defenseRange) {
            state = CombatState.CHASING;
            trader.m_6858_(true);
            trader.m_21573_().m_5624_(target, 0.85D);
            if (trader.m_6117_()) {
                // While closing distance with m_6117_ true, the charge decays by one per step
                // instead of being kept.
                chargeTicks = Math.max(0, chargeTicks - 1);
            }
            return;
        }

        // A retreat starts only when the target is close, no retreat is running and budget
        // remains. Its length is 10 plus a random extra from m_188503_(8).
        if (distance <= behavior.rangedRetreatDistance && retreatTicks <= 0 && retreatBudget > 0) {
            state = CombatState.RETREATING;
            retreatTicks = 10 + trader.m_217043_().m_188503_(8);
            retreatBudget--;
        }

        if (state == CombatState.RETREATING && retreatTicks > 0) {
            moveAwayFromTarget(behavior);
        } else {
            trader.m_6858_(false);
            if (repositionCooldown <= 0 && !trader.m_6117_()) {
                moveSideStep();
                // Repositions more often against a close target: every 12 steps under 8 blocks,
                // every 20 otherwise.
                repositionCooldown = distance < 8.0D ? 12 : 20;
            } else if (!trader.m_6117_()) {
                trader.m_21573_().m_26573_();
            }
        }

        // Six steps of sight are needed, so a target that has only just come into view isn't shot
        // at at once.
        if (cooldown <= 0 && seeTime >= 6) {
            chargeWeaponAndMaybeShoot(behavior, true);
            return;
        }

    }

    /**
     * Builds charge over successive calls and fires once charge reaches the requirement while
     * canShootNow is true. It does nothing during cooldown or without a bow or crossbow in the
     * main hand. If a friendly trader is in the path, it side-steps and sets a 16-step reposition
     * wait instead of charging.
     */
    private void chargeWeaponAndMaybeShoot(TraderBehaviorConfig behavior, boolean canShootNow) {
        if (target == null) return;
        if (cooldown > 0) return;
        if (!isRangedWeapon(trader.m_21205_())) return;

        if (canShootNow && isFriendlyInLineOfFire()) {
            if (!trader.m_6117_()) moveSideStep();
            repositionCooldown = 16;
            return;
        }

        state = CombatState.AIMING;
        if (!trader.m_6117_()) {
            trader.m_6672_(InteractionHand.MAIN_HAND);
        }

        // Example: from zero charge with the target in sight, a crossbow fires on the 25th call
        // and a bow on the 20th.
        int requiredCharge = trader.m_21205_().m_41720_() instanceof CrossbowItem ? 25 : 20;
        if (chargeTicks < requiredCharge) chargeTicks++;

        if (chargeTicks >= requiredCharge && canShootNow) {
            state = CombatState.SHOOTING;
            shootArrow(behavior);
            trader.m_5810_();
            trader.m_21011_(InteractionHand.MAIN_HAND, true);
            chargeTicks = 0;
            // Cooldown is defenseCooldownTicks plus a small random extra. A shot also gives back
            // one retreat, up to 3.
            cooldown = behavior.defenseCooldownTicks + trader.m_217043_().m_188503_(8);
            retreatBudget = Math.min(3, retreatBudget + 1);
        }
    }

    /**
     * Walks to the last seen position and falls back to the target itself when none is stored.
     */
    private void moveToRememberedTarget() {
        if (target == null) return;
        // ZERO is the "no position remembered yet" marker
        if (lastKnownTargetPos != null && lastKnownTargetPos != Vec3.f_82478_) {
            trader.m_21573_().m_26519_(lastKnownTargetPos.f_82479_, lastKnownTargetPos.f_82480_, lastKnownTargetPos.f_82481_, 0.9D);
        } else {
            trader.m_21573_().m_5624_(target, 0.9D);
        }
    }

    /**
     * Starts when the health fraction is at or below healingHealthPercent. Once healing is set,
     * later calls continue regardless of health until 24 calls pass; then the food effect applies
     * and healingCooldownTicks blocks the next attempt. With 0.5, a trader at 10 of 20 health
     * (0.5) starts eating, but one at 11 doesn't. No food found means false.
     */
    private boolean tryHeal(TraderBehaviorConfig behavior) {
        if (!behavior.healingEnabled || healCooldownTicks > 0) return false;
        float healthPercent = trader.m_21223_() / trader.m_21233_();
        if (healthPercent > behavior.healingHealthPercent && !healing) return false;

        ItemStack food = findHealingFood(behavior);
        if (food.m_41619_()) return false;

        healing = true;
        state = CombatState.HEALING;
        trader.m_21563_().m_24960_(target, 30.0F, 30.0F);
        trader.m_6858_(false);
        // healTicks at zero marks the first call of an eating run, when eating starts and the
        // opening sound plays.
        if (healTicks == 0) trader.m_5810_();
        moveBackWhileEating();
        // The food is placed in the off hand on every call; interruptHealing later puts the
        // original off-hand item back.
        trader.m_21008_(InteractionHand.OFF_HAND, food);

        if (healTicks == 0) {
            trader.m_6672_(InteractionHand.OFF_HAND);
            trader.m_5496_(SoundEvents.f_11912_, 1.0F, 1.0F);
        }
        healTicks++;

        // A quieter sound plays every 7 calls, at 7, 14 and 21.
        if (healTicks % 7 == 0) {
            trader.m_5496_(SoundEvents.f_11912_, 0.7F, 1.0F);
        }

        if (healTicks >= 24) {
            applyFoodHealing(food);
            trader.m_5496_(SoundEvents.f_12321_, 0.8F, 1.0F);
            interruptHealing();
            healCooldownTicks = behavior.healingCooldownTicks;
        }

        return true;
    }

    /**
     * Used both when eating finishes and when a hit cuts it short. After a hit no healing applies
     * and healCooldownTicks stays unset, so eating can start again on a later step.
     */
    private void interruptHealing() {
        trader.m_5810_();
        trader.m_21008_(InteractionHand.OFF_HAND, originalOffHand.m_41777_());
        healTicks = 0;
        healing = false;
    }

    /**
     * Aims 3 units along away plus a 0.8 sideways offset, perpendicular to away in the horizontal
     * plane, at speed 0.42. If trader and target overlap (squared length under 0.01), it stops
     * instead, since there is no direction to back off in.
     */
    private void moveBackWhileEating() {
        if (target == null) {
            trader.m_21573_().m_26573_();
            return;
        }

        Vec3 away = trader.m_20182_().m_82546_(target.m_20182_());
        if (away.m_82556_() < 0.01D) {
            trader.m_21573_().m_26573_();
            return;
        }

        away = away.m_82541_();
        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_).m_82490_(strafeDirection * 0.8D);
        Vec3 destination = trader.m_20182_().m_82549_(away.m_82490_(3.0D)).m_82549_(side);
        trader.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 0.42D);
    }

    /**
     * Items.f_42436_ and Items.f_42437_ give larger heals and more effects; any other food heals 6
     * with one short effect.
     */
    private void applyFoodHealing(ItemStack food) {
        if (food.m_150930_(Items.f_42436_)) {
            trader.m_5634_(8.0F);
            trader.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
            trader.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1200, 0));
            return;
        }

        if (food.m_150930_(Items.f_42437_)) {
            trader.m_5634_(12.0F);
            trader.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 1));
            trader.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 3));
            trader.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 0));
            trader.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0));
            return;
        }

        trader.m_5634_(6.0F);
        trader.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0));
    }

    /**
     * Returns the first id in healingFoods that TradeFactory.createStack turns into a non-empty
     * stack, so earlier entries win. An empty list, or ids that all give empty stacks, yields the
     * empty stack, and healing is skipped.
     */
    private ItemStack findHealingFood(TraderBehaviorConfig behavior) {
        for (String id : behavior.healingFoods) {
            ItemStack stack = TradeFactory.createStack(id, 1);
            if (!stack.m_41619_()) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * A melee-only original main hand always means melee. A swapped-in melee weapon on a ranged
     * trader stays until distance exceeds switchToMeleeDistance + 2. No ranged weapon in hand
     * means melee. Otherwise it switches only if allowMeleeSwitch is set and the target is within
     * switchToMeleeDistance. With 4, it switches at 4 and goes back beyond 6, so the weapon
     * doesn't flip every step at the edge.
     */
    private boolean shouldUseMelee(TraderBehaviorConfig behavior, double distance) {
        if (isMeleeWeapon(originalMainHand) && !isRangedWeapon(originalMainHand)) return true;
        if (isMeleeWeapon(trader.m_21205_()) && isRangedWeapon(originalMainHand)) {
            return distance <= behavior.switchToMeleeDistance + 2.0D;
        }
        if (!isRangedWeapon(trader.m_21205_())) return true;
        return behavior.allowMeleeSwitch && distance <= behavior.switchToMeleeDistance;
    }

    /**
     * If meleeWeapon yields an empty stack, the hand is left as it is and melee proceeds with the
     * current item.
     */
    private void switchToMeleeWeapon(TraderBehaviorConfig behavior) {
        if (isMeleeWeapon(trader.m_21205_())) return;
        ItemStack melee = TradeFactory.createStack(behavior.meleeWeapon, 1);
        if (!melee.m_41619_()) {
            trader.m_5810_();
            trader.m_21008_(InteractionHand.MAIN_HAND, melee);
        }
    }

    /**
     * Puts the trader's own ranged weapon back only beyond switchToMeleeDistance + 2, and only if
     * the hand doesn't already hold a ranged weapon.
     */
    private void restoreRangedWeaponIfSafe(TraderBehaviorConfig behavior, double distance) {
        if (!originalMainHand.m_41619_() && isRangedWeapon(originalMainHand)) {
            if (distance <= behavior.switchToMeleeDistance + 2.0D) return;
            if (!isRangedWeapon(trader.m_21205_())) {
                trader.m_5810_();
                trader.m_21008_(InteractionHand.MAIN_HAND, originalMainHand.m_41777_());
            }
        }
    }

    /**
     * Beyond 2.4 it chases, a little faster in water (1.2 against 1.15), with a 1-in-18 chance of
     * the m_21569_ call while m_20096_ is true. Within 2.4 it stops and, once cooldown allows,
     * swings and attacks. Cooldown becomes half of defenseCooldownTicks but at least 12: 30 gives
     * 15, and 20 gives 12.
     */
    private void tickMelee(TraderBehaviorConfig behavior, double distance) {
        trader.m_5810_();

        if (distance > 2.4D) {
            state = CombatState.CHASING;
            trader.m_6858_(true);
            trader.m_21573_().m_5624_(target, trader.m_20069_() ? 1.2D : 1.15D);
            if (trader.m_20096_() && trader.m_217043_().m_188503_(18) == 0) {
                trader.m_21569_().m_24901_();
            }
            return;
        }

        trader.m_6858_(false);
        trader.m_21573_().m_26573_();
        if (cooldown <= 0) {
            if (trader.m_20096_() && trader.m_217043_().m_188503_(5) == 0) {
                trader.m_21569_().m_24901_();
            }
            trader.triggerMeleeSwing();
            trader.m_21011_(InteractionHand.MAIN_HAND, true);
            trader.m_7327_(target);
            trader.m_5496_(SoundEvents.f_12317_, 0.7F, 1.0F);
            cooldown = Math.max(12, behavior.defenseCooldownTicks / 2);
        }
    }

    /**
     * Destination is rangedRetreatBlocks along away plus a 1.2 sideways offset. When trader and
     * target overlap, a random horizontal direction replaces away so the retreat still has a
     * heading.
     */
    private void moveAwayFromTarget(TraderBehaviorConfig behavior) {
        Vec3 away = trader.m_20182_().m_82546_(target.m_20182_());
        if (away.m_82556_() < 0.01D) {
            away = new Vec3(trader.m_217043_().m_188500_() - 0.5D, 0.0D, trader.m_217043_().m_188500_() - 0.5D);
        }
        away = away.m_82541_();

        Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_).m_82490_(strafeDirection * 1.2D);
        Vec3 destination = trader.m_20182_().m_82549_(away.m_82490_(behavior.rangedRetreatBlocks)).m_82549_(side);
        trader.m_6858_(true);
        trader.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.0D);
    }

    /**
     * Target point lies 3 units perpendicular to the line toward the target, on the
     * strafeDirection side; that side may first flip at random.
     */
    private void moveSideStep() {
        strafeDirection *= trader.m_217043_().m_188499_() ? 1 : -1;
        Vec3 toTarget = target.m_20182_().m_82546_(trader.m_20182_()).m_82541_();
        Vec3 side = new Vec3(-toTarget.f_82481_, 0.0D, toTarget.f_82479_).m_82490_(strafeDirection * 3.0D);
        Vec3 destination = trader.m_20182_().m_82549_(side);
        trader.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 0.65D);
    }

    /**
     * Returns early when the level's f_46443_ flag is set. A friendly in the path also cancels the
     * shot silently. In both cases the caller still resets charge and sets the cooldown.
     */
    private void shootArrow(TraderBehaviorConfig behavior) {
        if (trader.m_9236_().f_46443_ || target == null) return;
        if (isFriendlyInLineOfFire()) return;

        Arrow arrow = new Arrow(trader.m_9236_(), trader);
        arrow.m_36781_(behavior.defenseDamage);

        // Lead the target by its current velocity
        Vec3 predictedTarget = target.m_20182_().m_82549_(target.m_20184_().m_82490_(8.0D));
        // Horizontal aim uses the predicted position, but vertical aim uses the target's current
        // m_20188_ height.
        double dx = predictedTarget.f_82479_ - trader.m_20185_();
        double dy = target.m_20188_() - trader.m_20188_();
        double dz = predictedTarget.f_82481_ - trader.m_20189_();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // rangedAccuracy of 1 or more means no inaccuracy. At 0.6, inaccuracy is 0.4, so the
        // random offsets on dx and dz are scaled by 1.2, the one on dy by 0.6, and the spread
        // argument is 2.4.
        double inaccuracy = Math.max(0.0D, 1.0D - behavior.rangedAccuracy);
        dx += (trader.m_217043_().m_188500_() - 0.5D) * inaccuracy * 3.0D;
        dy += (trader.m_217043_().m_188500_() - 0.5D) * inaccuracy * 1.5D;
        dz += (trader.m_217043_().m_188500_() - 0.5D) * inaccuracy * 3.0D;

        arrow.m_6034_(trader.m_20185_(), trader.m_20188_() - 0.1D, trader.m_20189_());
        // Raises the vertical aim by a tenth of the horizontal distance to give the arrow an arc;
        // at 20 blocks that adds 2.
        arrow.m_6686_(dx, dy + horizontalDistance * 0.1D, dz, 2.0F, (float) (6.0D * inaccuracy));
        trader.m_9236_().m_7967_(arrow);

        if (trader.m_21205_().m_41720_() instanceof CrossbowItem) {
            trader.m_5496_(SoundEvents.f_11847_, 1.0F, 1.0F);
        } else {
            trader.m_5496_(SoundEvents.f_11687_, 1.0F, 1.0F);
        }
    }

    /**
     * Projects each other living trader's m_146892_ point onto the segment between the two points.
     * t is its fraction along the line, only 0 < t < 1 counts, and a squared distance under 1.2 to
     * the closest point means the shot is blocked. For a 10-block line, lineLengthSqr is 100, so a
     * projection of 50 gives t = 0.5, the midpoint.
     */
    private boolean isFriendlyInLineOfFire() {
        if (target == null) return false;

        Vec3 start = trader.m_146892_();
        Vec3 end = target.m_146892_();
        Vec3 line = end.m_82546_(start);
        double lineLengthSqr = line.m_82556_();
        if (lineLengthSqr <= 0.0001D) return false;

        // The box spans both bounding boxes grown by 1.2, so only traders near the segment are
        // tested.
        AABB box = trader.m_20191_().m_82367_(target.m_20191_()).m_82400_(1.2D);
        List<ConfigurableTraderEntity> traders = trader.m_9236_().m_6443_(
                ConfigurableTraderEntity.class,
                box,
                candidate -> candidate != trader && candidate.m_6084_()
        );

        for (ConfigurableTraderEntity other : traders) {
            Vec3 point = other.m_146892_();
            double t = point.m_82546_(start).m_82526_(line) / lineLengthSqr;
            if (t <= 0.0D || t >= 1.0D) continue;

            Vec3 closest = start.m_82549_(line.m_82490_(t));
            double distanceSqr = point.m_82557_(closest);
            if (distanceSqr < 1.2D) return true;
        }

        return false;
    }

    /**
     * A valid revenge player always wins. Otherwise, if hostile mobs are targeted, it picks the
     * visible Monster within defenseRange and 5 blocks of height that has the lowest score.
     */
    private LivingEntity findTarget(TraderBehaviorConfig behavior) {
        LivingEntity revengeTarget = findRevengeTarget(behavior);
        if (revengeTarget != null) {
            return revengeTarget;
        }

        if (!behavior.traderTargetsHostileMobs) {
            return null;
        }

        AABB box = trader.m_20191_().m_82400_(behavior.defenseRange);
        List<Monster> monsters = trader.m_9236_().m_6443_(
                Monster.class,
                box,
                monster -> monster.m_6084_()
                        && !monster.m_5833_()
                        && trader.m_142582_(monster)
                        && Math.abs(monster.m_20186_() - trader.m_20186_()) <= 5.0D
        );

        return monsters.stream()
                .min(Comparator.comparingDouble(monster -> {
                    // The score is the m_20280_ value, minus 64 for a mob already targeting the
                    // trader. With values 81 and 25, the attacking mob scores 17 and is chosen
                    // over the idle one.
                    double score = trader.m_20280_(monster);
                    if (monster.m_5448_() == trader) {
                        score -= 64.0D;
                    }
                    return score;
                }))
                .orElse(null);
    }

    /**
     * Returns the angry player only on a ServerLevel, and only when retaliation is enabled and the
     * player is found, alive, not flagged by m_7500_ or m_5833_, and within 96. Dead or flagged
     * players also have their combat memory cleared.
     */
    private LivingEntity findRevengeTarget(TraderBehaviorConfig behavior) {
        if (!behavior.retaliateAgainstPlayers) {
            return null;
        }

        if (trader.getAngryPlayerUUID() == null) {
            return null;
        }

        if (trader.m_9236_() instanceof ServerLevel serverLevel) {
            Player player = serverLevel.m_46003_(trader.getAngryPlayerUUID());
            if (player == null) {
                return null;
            }

            if (isDeadPlayer(player)) {
                trader.clearCombatMemoryFor(player);
                return null;
            }

            if (player.m_7500_() || player.m_5833_()) {
                trader.clearCombatMemoryFor(player);
                return null;
            }

            // A player beyond range keeps its combat memory and can be picked again once closer.
            if (trader.m_20270_(player) > REVENGE_MAX_DISTANCE) {
                return null;
            }

            return player;
        }

        return null;
    }

    /**
     * Only a Player whose UUID equals the trader's angry-player UUID counts; no other entity is
     * ever a revenge target.
     */
    private boolean isRevengeTarget(LivingEntity entity) {
        if (entity instanceof Player player) {
            return trader.getAngryPlayerUUID() != null
                    && trader.getAngryPlayerUUID().equals(player.m_20148_());
        }

        return false;
    }

    /**
     * Anything whose item is a BowItem or CrossbowItem, subclasses included, counts as ranged.
     */
    private boolean isRangedWeapon(ItemStack stack) {
        return stack.m_41720_() instanceof BowItem || stack.m_41720_() instanceof CrossbowItem;
    }

    /**
     * Sword or axe items count as melee; anything else, including an empty stack, is neither melee
     * nor, by the check above, ranged.
     */
    private boolean isMeleeWeapon(ItemStack stack) {
        return stack.m_41720_() instanceof SwordItem || stack.m_41720_() instanceof AxeItem;
    }
}
