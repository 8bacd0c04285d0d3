// Stand-in for Minecraft 1.20.1's Inventory: the player's 36 slots.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));

    public boolean m_36054_(ItemStack stack) {
        // Fills slots in index order, so an empty slot before a matching partial stack is used
        // first; Minecraft's Inventory tops up matching stacks first.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (slot.m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41720_().getMaxStackSize());
                f_35974_.set(i, stack.m_255036_(moved));
                stack.m_41774_(moved);
            } else if (slot.m_150930_(stack.m_41720_()) && java.util.Objects.equals(slot.m_41783_(), stack.m_41783_())) {
                int moved = Math.min(stack.m_41613_(), slot.m_41720_().getMaxStackSize() - slot.m_41613_());
                slot.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        return stack.m_41619_();
    }

    public int count(Item item) {
        return f_35974_.stream().filter(stack -> stack.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    public void remove(Item item, int count) {
        for (ItemStack stack : f_35974_) {
            if (count > 0 && stack.m_150930_(item)) {
                int taken = Math.min(count, stack.m_41613_());
                stack.m_41774_(taken);
                count -= taken;
            }
        }
        f_35974_.replaceAll(stack -> stack.m_41619_() ? ItemStack.f_41583_ : stack);
    }
}
