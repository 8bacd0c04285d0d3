// Stand-in for Minecraft 1.20.1's AxeItem: a weapon class the mod checks for.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
