// Stand-in for Minecraft 1.20.1's BowItem: a weapon class the mod checks for.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
