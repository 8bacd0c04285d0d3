// Stand-in for Minecraft 1.20.1's BlockState: air, ground or water, as the flat stand-in world holds them.
package net.minecraft.world.level.block.state;

public class BlockState {
    public static final BlockState AIR = new BlockState(true);
    public static final BlockState STONE = new BlockState(false);
    public static final BlockState WATER = new BlockState(false);

    private final boolean air;

    private BlockState(boolean air) {
        this.air = air;
    }

    public boolean m_60795_() {
        return air;
    }
}
