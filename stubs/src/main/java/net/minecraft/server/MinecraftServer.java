// Stand-in for Minecraft 1.20.1's integrated server: one overworld, its players and commands; ticks, saves and loads the world as SNBT.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer {
    private final Path worldDir;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands = new Commands();

    public MinecraftServer(Path gameDir) {
        this.worldDir = gameDir.resolve("world");
        this.overworld = new ServerLevel(this, worldDir.resolve("data"));
        this.playerList = new PlayerList(overworld);
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Iterable<ServerLevel> m_129785_() {
        // Holds the overworld alone; Minecraft's server also keeps the Nether and the End.
        return List.of(overworld);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public Commands m_129892_() {
        return commands;
    }

    public void start() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        try {
            Path levelFile = worldDir.resolve("level.snbt");
            if (Files.exists(levelFile)) {
                CompoundTag level = TagParser.m_129359_(Files.readString(levelFile));
                overworld.m_8615_(level.m_128454_("DayTime"));
                overworld.setGameTime(level.m_128454_("Time"));
                ListTag entities = level.m_128437_("Entities", 10);
                for (int i = 0; i < entities.size(); i++) {
                    CompoundTag tag = entities.m_128728_(i);
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
                    Entity entity = type == null ? null : type.m_20615_(overworld);
                    if (entity != null) {
                        entity.m_20258_(tag);
                        overworld.m_7967_(entity);
                    }
                }
            }
        } catch (IOException | CommandSyntaxException e) {
            throw new IllegalStateException("Could not load the world", e);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(overworld, name);
        player.m_20084_(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        // Every player starts at 0, 64, 0 before saved data is read, not at the world spawn as in
        // Minecraft.
        player.m_7678_(0.0D, 64.0D, 0.0D, 0.0F, 0.0F);
        Path file = playerFile(player);
        try {
            if (Files.exists(file)) {
                player.m_20258_(TagParser.m_129359_(Files.readString(file)));
            }
        } catch (IOException | CommandSyntaxException e) {
            throw new IllegalStateException("Could not load " + file, e);
        }
        overworld.addPlayer(player);
        return player;
    }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void save() {
        CompoundTag level = new CompoundTag();
        level.m_128356_("DayTime", overworld.m_46468_());
        level.m_128356_("Time", overworld.m_46467_());
        ListTag entities = new ListTag();
        for (Entity entity : overworld.allEntities()) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            // Only Mob entities that pass m_6084_ and have a registered type are written;
            // Minecraft also saves other entities, such as dropped items.
            if (entity instanceof Mob && entity.m_6084_() && id != null) {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("id", id.toString());
                entities.add(entity.m_20240_(tag));
            }
        }
        level.m_128365_("Entities", entities);
        try {
            Files.createDirectories(worldDir);
            // The world and each player go to plain SNBT text files, where Minecraft writes
            // compressed NBT region and player data files.
            Files.writeString(worldDir.resolve("level.snbt"), level.toString());
            for (ServerPlayer player : overworld.m_6907_()) {
                Files.createDirectories(playerFile(player).getParent());
                Files.writeString(playerFile(player), player.m_20240_(new CompoundTag()).toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld.m_8895_().m_78151_();
    }

    private Path playerFile(ServerPlayer player) {
        return worldDir.resolve("playerdata").resolve(player.m_20148_() + ".snbt");
    }

    public void stop() {
        save();
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
