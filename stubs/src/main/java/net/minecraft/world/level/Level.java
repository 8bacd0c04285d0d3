// Stand-in for Minecraft 1.20.1's Level: a flat world (solid ground below y=64, air above, water where put), its entities and its time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final int GROUND_TOP = 63;

    public final boolean f_46443_;
    protected final List<Entity> entities = new ArrayList<>();
    private final Set<BlockPos> water = new HashSet<>();
    private final RandomSource random = RandomSource.m_216327_();
    private Consumer<String> hostLog = line -> { };
    protected long dayTime;
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public long m_46468_() {
        return dayTime;
    }

    public long m_46467_() {
        return gameTime;
    }

    public void m_8615_(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public BlockState m_8055_(BlockPos pos) {
        if (water.contains(pos)) {
            return BlockState.WATER;
        }
        return pos.m_123342_() <= GROUND_TOP ? BlockState.STONE : BlockState.AIR;
    }

    public FluidState m_6425_(BlockPos pos) {
        return water.contains(pos) ? FluidState.WATER : FluidState.EMPTY;
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Ignores its arguments and returns 64; Minecraft reads that chunk's heightmap of the
        // given type.
        return GROUND_TOP + 1;
    }

    public void putWater(int x, int z, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz <= radius * radius) {
                    water.add(new BlockPos(x + dx, GROUND_TOP, z + dz));
                    water.add(new BlockPos(x + dx, GROUND_TOP - 1, z + dz));
                }
            }
        }
    }

    /**
     * A chunk counts as present only within 10 chunks of some player on both axes; Minecraft
     * checks the chunks actually loaded.
     */
    public boolean m_7232_(int chunkX, int chunkZ) {
        for (Player player : m_6907_()) {
            BlockPos pos = player.m_20183_();
            if (Math.abs((pos.m_123341_() >> 4) - chunkX) <= 10 && Math.abs((pos.m_123343_() >> 4) - chunkZ) <= 10) {
                return true;
            }
        }
        return false;
    }

    public abstract List<? extends Player> m_6907_();

    public boolean m_7967_(Entity entity) {
        // Always accepts and adds the entity, even a second time; Minecraft can refuse, for
        // example on a duplicate UUID.
        entities.add(entity);
        return true;
    }

    public List<Entity> allEntities() {
        entities.removeIf(Entity::m_213877_);
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        // Filters with m_6084_; Minecraft's two-argument query drops only spectators.
        return m_6443_(type, box, entity -> entity.m_6084_());
    }

    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public void setHostLog(Consumer<String> hostLog) {
        this.hostLog = hostLog;
    }

    public void hostLog(String line) {
        hostLog.accept(line);
    }
}
