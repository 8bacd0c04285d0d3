// Stand-in for Minecraft 1.20.1's ServerPlayer: its messages go to the client's chat sink.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private Consumer<String> chat = line -> { };

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    public void setChat(Consumer<String> chat) {
        this.chat = chat;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        chat.accept(message.getString());
    }

    public void m_213846_(Component message) {
        chat.accept(message.getString());
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, 4);
    }
}
