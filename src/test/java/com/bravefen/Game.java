/*
 * Test harness that runs a server for one directory: start loads mods, loads guard config, starts
 * the server and adds a player named Dev whose chat lines are collected into `chat`. Tests use the
 * config helpers to write files under config/adaptive_traders, then apply them by running commands
 * as that player. Time moves only through ticks, seconds or waitFor. restart stops the server and
 * starts a new one on the same directory, replacing server, level and player, so references taken
 * before a restart point at the old world. close stops the server.
 */
package com.bravefen;

import com.bravefen.config.GuardConfigLoader;
import com.bravefen.entity.ConfigurableTraderEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public class Game implements AutoCloseable {
    public final Path dir;
    public final List<String> chat = new ArrayList<>();
    public MinecraftServer server;
    public ServerLevel level;
    public ServerPlayer player;

    public Game(Path dir) {
        this.dir = dir;
        start();
    }

    /**
     * Mods load before GuardConfigLoader.loadAll and before the server is built, and the chat hook
     * is attached only once the player exists.
     */
    private void start() {
        ModLoader.loadMods(dir, Dist.CLIENT);
        GuardConfigLoader.loadAll();
        server = new MinecraftServer(dir);
        server.start();
        level = server.m_129783_();
        player = server.addPlayer("Dev");
        player.setChat(chat::add);
    }

    public void restart() {
        server.stop();
        chat.clear();
        start();
    }

    public Path config(String name) {
        return dir.resolve("config/adaptive_traders").resolve(name);
    }

    public void writeConfig(String name, String content) {
        try {
            Files.writeString(config(name), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Fails if `from` is missing instead of writing an unchanged file, so an edit aimed at a
     * changed default breaks the test loudly; every occurrence of `from` is replaced.
     */
    public void editConfig(String name, String from, String to) {
        try {
            String content = Files.readString(config(name));
            if (!content.contains(from)) {
                throw new IllegalArgumentException(from + " not in " + name);
            }
            writeConfig(name, content.replace(from, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void enable(String profile) {
        try {
            // Files.copy throws if the target already exists, so each profile can be enabled only
            // once per directory; the reload afterwards makes the copy take effect.
            Files.copy(config("traders/" + profile + ".example.toml"), config("traders/" + profile + ".toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        command("/bravefen reload");
    }

    public void command(String line) {
        server.m_129892_().m_230957_(player.m_20203_(), line);
    }

    public void seconds(double seconds) {
        // Rounded to whole ticks at 20 per second: seconds(2.1) runs 42 ticks.
        ticks((int) Math.round(seconds * 20));
    }

    public void ticks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    /**
     * The condition is checked before each tick and once more at the end, so waitFor(2.1, ...)
     * runs at most 42 ticks and checks 43 times; it returns at once if the condition already
     * holds.
     */
    public boolean waitFor(double maxSeconds, BooleanSupplier condition) {
        for (int tick = 0; tick < maxSeconds * 20; tick++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            server.tickServer();
        }
        return condition.getAsBoolean();
    }

    public ConfigurableTraderEntity spawn(String profile) {
        command("/bravefen spawn " + profile);
        // Among traders with this profile id, picks the one with the lowest f_19797_ (the max of
        // its negation); it throws if the spawn command produced none.
        return traders().stream().filter(trader -> trader.getProfileId().equals(profile))
                .max(Comparator.comparingInt(trader -> -trader.f_19797_)).orElseThrow();
    }

    public List<ConfigurableTraderEntity> traders() {
        return entities(ConfigurableTraderEntity.class);
    }

    public <T extends Entity> List<T> entities(Class<T> type) {
        // Searches the region from the player's m_20191_() widened by m_82400_(512.0D), keeping
        // only entities for which m_6084_ holds.
        return level.m_6443_(type, player.m_20191_().m_82400_(512.0D), Entity::m_6084_);
    }

    public void give(String item, int count) {
        player.m_150109_().m_36054_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item)), count));
    }

    public MerchantOffers use(ConfigurableTraderEntity trader) {
        player.m_6915_();
        trader.m_6096_(player, InteractionHand.MAIN_HAND);
        // Returns null when f_36096_ is null after the interaction, which the combat tests treat
        // as a refused trade.
        return player.f_36096_ == null ? null : player.f_36096_.offers();
    }

    public String lastChat() {
        // Returns an empty string rather than throwing when nothing has been said yet.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    @Override
    public void close() {
        server.stop();
    }
}
