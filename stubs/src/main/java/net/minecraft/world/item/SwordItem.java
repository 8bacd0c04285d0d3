// Stand-in for Minecraft 1.20.1's SwordItem: a weapon class the mod checks for.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
