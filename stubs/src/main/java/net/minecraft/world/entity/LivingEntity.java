// Stand-in for Minecraft 1.20.1's LivingEntity: health, hurt and death, hands, item use and effects as plain fields.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health;
    public int f_20916_;
    public int f_20921_;
    public boolean f_20911_;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private boolean usingItem;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.m_22297_(type);
        this.health = m_21233_();
    }

    /**
     * A missing attribute gives its default value here; the real attribute map throws.
     */
    public double m_21133_(Attribute attribute) {
        return attributes != null && attributes.m_22258_(attribute) ? attributes.m_22245_(attribute) : attribute.m_22082_();
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }

    public float m_21233_() {
        return (float) m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        if (health > 0.0F) {
            m_21153_(health + amount);
        }
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_6140_();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (f_20911_ && ++f_20921_ >= 6) {
            f_20911_ = false;
            f_20921_ = 0;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        effects.values().removeIf(effect -> !effect.tickDown());
        m_8107_();
    }

    protected void m_6140_() {
    }

    /**
     * Only horizontal motion moves the entity, shrinking by 0.6 per tick (1.0, 0.6, 0.36...) until
     * its squared length is 1e-6 or less; the real method runs full physics.
     */
    public void m_8107_() {
        net.minecraft.world.phys.Vec3 motion = m_20184_();
        if (motion.m_82556_() > 1.0E-6D) {
            m_6034_(m_20185_() + motion.f_82479_, m_20186_(), m_20189_() + motion.f_82481_);
            m_20334_(motion.f_82479_ * 0.6D, 0.0D, motion.f_82481_ * 0.6D);
        }
    }

    /**
     * Each hit lands in full: there is no armor reduction or hurt-time invulnerability window as
     * in the real method.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || m_213877_()) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        f_20916_ = 10;
        health = Math.max(0.0F, health - amount);
        m_9236_().hostLog(m_5446_().getString() + " hurt by "
                + (source.m_7639_() == null ? "something" : source.m_7639_().m_5446_().getString())
                + ": " + amount + " (" + health + "/" + m_21233_() + ")");
        if (health <= 0.0F) {
            m_6667_(source);
        }
        return true;
    }

    /**
     * Non-players are removed at once with no loot, where the real entity lingers through its
     * death animation and drops loot.
     */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        m_9236_().hostLog(m_5446_().getString() + " died");
        if (!(this instanceof net.minecraft.world.entity.player.Player)) {
            m_146870_();
        }
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public void m_6672_(InteractionHand hand) {
        usingItem = true;
        usedHand = hand;
    }

    public void m_5810_() {
        usingItem = false;
    }

    public boolean m_6117_() {
        return usingItem;
    }

    public InteractionHand m_7655_() {
        return usedHand;
    }

    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        f_20911_ = true;
        f_20921_ = 0;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    /**
     * Only same level and under 128 blocks; the real check also ray-traces blocks.
     */
    public boolean m_142582_(Entity other) {
        return other.m_9236_() == m_9236_() && m_20280_(other) < 128.0D * 128.0D;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
    }
}
