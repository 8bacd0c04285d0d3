// Stand-in for Minecraft 1.20.1's Item: stack size and melee damage as plain fields.
package net.minecraft.world.item;

public class Item {
    private final int maxStackSize;
    private final double attackDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.attackDamage = properties.attackDamage;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public double getAttackDamage() {
        return attackDamage;
    }

    public static class Properties {
        private int maxStackSize = 64;
        private double attackDamage;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /**
         * Minecraft's Item.Properties has no attack damage setting; this stub adds one.
         */
        public Properties attackDamage(double attackDamage) {
            this.attackDamage = attackDamage;
            return this;
        }
    }
}
