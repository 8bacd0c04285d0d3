// Stand-in for Minecraft 1.20.1's ServerPlayer: its messages go to the client's chat sink.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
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

    /**
     * Real players stay dead until respawning; here health refills and the player moves to 0, 64,
     * 0 at once.
     */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        m_21153_(m_21233_());
        m_7678_(0.0D, 64.0D, 0.0D, 0.0F, 0.0F);
        m_213846_(Component.m_237113_("You died and respawned at 0, 64, 0."));
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, 4);
    }
}
