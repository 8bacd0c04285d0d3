// Stand-in for Minecraft 1.20.1's ServerLevel: ticks time and entities, finds entities by UUID, keeps the saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        m_7967_(player);
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity entity : allEntities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Takes no argument, unlike the real tick, and only advances both clocks by one and ticks each
     * entity not removed; there are no weather, chunks or gamerules.
     */
    public void tick() {
        dayTime++;
        gameTime++;
        for (Entity entity : allEntities()) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
    }
}
