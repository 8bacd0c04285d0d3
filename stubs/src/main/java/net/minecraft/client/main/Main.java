// Stand-in for Minecraft 1.20.1's client main: a single-player world run as text, one local operator in survival at 0,64,0, driven by lines on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public class Main {
    /**
     * Unlike the real client main, which opens the game window, this runs one world without
     * graphics. It reads verb lines from standard input until "quit" or the end of input, skipping
     * blank lines and lines that start with "#".
     */
    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        ModLoader.loadMods(gameDir, Dist.CLIENT);
        MinecraftServer server = new MinecraftServer(gameDir);
        server.start();
        ServerPlayer player = server.addPlayer("Dev");
        player.setChat(System.out::println);
        server.m_129783_().setHostLog(line -> System.out.println("* " + line));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (!run(server, player, line)) {
                break;
            }
        }
        server.stop();
    }

    public static boolean run(MinecraftServer server, ServerPlayer player, String line) {
        ServerLevel level = server.m_129783_();
        String[] words = line.trim().split("\\s+");
        String rest = words.length > 1 ? line.trim().substring(words[0].length()).trim() : "";
        // Every verb except "trade" first calls player.m_6915_, so "trade" applies only to a
        // screen opened by the verb just before it.
        if (!words[0].equals("trade")) {
            player.m_6915_();
        }
        switch (words[0]) {
            case "quit" -> {
                return false;
            }
            case "complete" -> System.out.println("Suggestions: "
                    + String.join(", ", server.m_129892_().complete(player.m_20203_(), line.substring(line.indexOf(' ') + 1))));
            case "wait" -> {
                // Seconds become ticks at 20 per second, rounded, so "wait 1.5" runs 30 ticks.
                int ticks = (int) Math.round(Double.parseDouble(words[1]) * 20);
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                }
            }
            case "give" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1]));
                int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                if (item == Items.f_41852_) {
                    System.out.println("Unknown item: " + words[1]);
                } else {
                    player.m_150109_().m_36054_(new ItemStack(item, count));
                    System.out.println("Gave " + count + " " + words[1]);
                }
            }
            case "goto" -> {
                int x = Integer.parseInt(words[1]);
                int z = Integer.parseInt(words[2]);
                player.m_6034_(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
                System.out.println("Moved to " + x + ", " + z);
            }
            case "water" -> {
                level.putWater(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                System.out.println("Water at " + words[1] + ", " + words[2] + " radius " + words[3]);
            }
            case "summon" -> {
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
                Entity entity = type == null ? null : type.m_20615_(level);
                if (entity == null) {
                    System.out.println("Unknown entity: " + words[1]);
                } else {
                    int x = Integer.parseInt(words[2]);
                    int z = Integer.parseInt(words[3]);
                    entity.m_7678_(x + 0.5D, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5D, 0.0F, 0.0F);
                    level.m_7967_(entity);
                    System.out.println("Summoned " + entity.m_5446_().getString() + " at " + x + ", " + z);
                }
            }
            case "use" -> {
                WanderingTrader trader = nearest(level, player, WanderingTrader.class, rest);
                if (trader == null) {
                    System.out.println("No trader nearby.");
                    break;
                }
                trader.m_6096_(player, InteractionHand.MAIN_HAND);
                if (player.f_36096_ != null) {
                    System.out.println("Trading screen: " + player.f_36096_.title().getString());
                    int index = 0;
                    for (MerchantOffer offer : player.f_36096_.offers()) {
                        System.out.println("  " + index++ + ": " + offer);
                    }
                }
            }
            case "trade" -> System.out.println(player.f_36096_ == null
                    ? "No trading screen open."
                    : player.f_36096_.takeResult(Integer.parseInt(words[1])));
            case "hit" -> {
                // With no name given, "hit" picks the nearest wandering trader. With a name, it
                // picks the nearest living entity whose name contains that text.
                LivingEntity target = rest.isEmpty() ? nearest(level, player, WanderingTrader.class, rest) : nearest(level, player, LivingEntity.class, rest);
                if (target == null) {
                    System.out.println("Nothing to hit.");
                } else {
                    player.m_5706_(target);
                }
            }
            case "render" -> {
                WanderingTrader trader = nearest(level, player, WanderingTrader.class, rest);
                System.out.println(trader == null ? "No trader nearby." : Minecraft.m_91087_().render(trader));
            }
            default -> {
                if (line.startsWith("/")) {
                    server.m_129892_().m_230957_(player.m_20203_(), line.trim());
                } else {
                    System.out.println("Unknown verb: " + words[0]);
                }
            }
        }
        return true;
    }

    private static <T extends Entity> T nearest(ServerLevel level, ServerPlayer player, Class<T> type, String name) {
        return level.m_6443_(type, player.m_20191_().m_82400_(256.0D), entity -> entity != player && entity.m_6084_()
                        && entity.m_5446_().getString().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)))
                .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }
}
