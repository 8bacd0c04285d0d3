// Stand-in for Minecraft 1.20.1's Player: inventory, game mode, messages, attacking and the open trading screen.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    public MerchantMenu f_36096_;
    private boolean creative;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        m_6593_(Component.m_237113_(name));
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        // The main hand is always slot 0; Minecraft's Player uses the selected hotbar slot.
        return hand == InteractionHand.MAIN_HAND ? inventory.f_35974_.get(0) : super.m_21120_(hand);
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public void m_5706_(Entity target) {
        // Damage is just the attribute plus the item's value, with none of the critical hits,
        // sweeps, knockback or enchantments of Minecraft's attack.
        double damage = m_21133_(Attributes.f_22281_) + m_21205_().m_41720_().getAttackDamage();
        target.m_6469_(new DamageSource(this, this), (float) damage);
        m_6674_(InteractionHand.MAIN_HAND);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            if (!stack.m_41619_()) {
                CompoundTag item = new CompoundTag();
                item.m_128405_("Slot", slot);
                item.m_128359_("id", String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
                item.m_128405_("Count", stack.m_41613_());
                if (stack.m_41783_() != null) {
                    item.m_128365_("tag", stack.m_41783_().m_6426_());
                }
                items.add(item);
            }
        }
        tag.m_128365_("Inventory", items);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        // Slots missing from the list keep their current stacks; Minecraft's Inventory clears
        // every slot before loading.
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.m_128728_(i);
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item.m_128461_("id"))), item.m_128451_("Count"));
            if (item.m_128441_("tag")) {
                stack.m_41751_(item.m_128469_("tag"));
            }
            inventory.f_35974_.set(item.m_128451_("Slot"), stack);
        }
    }

    public void m_6915_() {
        if (f_36096_ != null) {
            f_36096_.trader().m_7189_(null);
            f_36096_ = null;
        }
    }
}
