// Stand-in for Minecraft 1.20.1's CommandSourceStack: only what Adaptive Traders calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored and only the source player is told, unlike Minecraft's version,
     * which can also notify other operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player != null) {
            player.m_213846_(message.get());
        }
    }

    public void m_81352_(Component message) {
        if (player != null) {
            player.m_213846_(message);
        }
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }
}
