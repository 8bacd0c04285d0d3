// Stand-in for Minecraft 1.20.1's PlayerList: only what Adaptive Traders calls.
package net.minecraft.server.players;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final ServerLevel level;

    public PlayerList(ServerLevel level) {
        this.level = level;
    }

    /**
     * Lists only the players of the one level given, unlike Minecraft, which lists the players of
     * every level.
     */
    public List<ServerPlayer> m_11314_() {
        return level.m_6907_();
    }
}
