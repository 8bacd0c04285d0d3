// Stand-in for Minecraft 1.20.1's CrossbowItem: a weapon class the mod checks for.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
