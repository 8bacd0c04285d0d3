/*
 * Registers the /bravefen command tree and implements its handlers. They reload or list trader
 * profiles, spawn a trader in front of the player, and drive the arrival and guard systems.
 * Brigadier parses each branch and calls one private handler with the command source. Every
 * handler except reload and list first resolves the source to a ServerPlayer and ends with an
 * error and result 0 when that fails. Most work is delegated to the config loaders,
 * TraderArrivalEvents and TraderGuardEvents. Each handler's int (1, 0 or the delegate's value)
 * becomes the command result.
 */
package com.bravefen.command;

import com.bravefen.BraveFen;
import com.bravefen.config.GuardConfigLoader;
import com.bravefen.config.TraderConfigLoader;
import com.bravefen.config.TraderProfile;
import com.bravefen.entity.ConfigurableTraderEntity;
import com.bravefen.registry.ModEntities;
import com.bravefen.spawn.TraderArrivalEvents;
import com.bravefen.spawn.TraderGuardEvents;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge bus, so Forge calls the static onRegisterCommands for each
 * RegisterCommandsEvent without a listener being added by hand.
 */
@Mod.EventBusSubscriber(
        modid = BraveFen.MOD_ID,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class TraderCommands {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds the whole tree in one register call; a source that fails requires with m_6761_(2)
     * cannot reach any subcommand.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The tree is: reload; list; spawn <profile>; arrival force [profile], arrival leave,
        // arrival status; guards status, guards clear, guards spawn [profile [count]]. Brigadier
        // runs the executes on the deepest node matched. So a bare "guards spawn" uses
        // bodyguard_guard with count 1, and "guards spawn p" uses count 1. IntegerArgumentType
        // limits count to 1 through 5, so "guards spawn p 9" is rejected before spawnGuards runs.
        dispatcher.register(
                Commands.m_82127_("bravefen")
                        .requires(source -> source.m_6761_(2))

                        .then(Commands.m_82127_("reload")
                                .executes(context -> reload(context.getSource()))
                        )

                        .then(Commands.m_82127_("list")
                                .executes(context -> list(context.getSource()))
                        )

                        .then(Commands.m_82127_("spawn")
                                .then(Commands.m_82129_("profile", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions are rebuilt from the currently loaded
                                            // profiles on each completion request, so ids added by
                                            // a reload appear without re-registering. Because of
                                            // word(), an id containing spaces cannot be typed.
                                            for (TraderProfile profile : TraderConfigLoader.getProfiles()) {
                                                builder.suggest(profile.id);
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(context -> spawnNormal(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "profile")
                                        ))
                                )
                        )

                        .then(Commands.m_82127_("arrival")
                                .then(Commands.m_82127_("force")
                                        .executes(context -> forceArrivalRandom(context.getSource()))
                                        .then(Commands.m_82129_("profile", StringArgumentType.word())
                                                .suggests((context, builder) -> {
                                                    // Same live suggestion list. Leaving the profile off
                                                    // runs forceArrivalRandom instead of
                                                    // forceArrivalProfile.
                                                    for (TraderProfile profile : TraderConfigLoader.getProfiles()) {
                                                        builder.suggest(profile.id);
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(context -> forceArrivalProfile(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "profile")
                                                ))
                                        )
                                )
                                .then(Commands.m_82127_("leave")
                                        .executes(context -> forceNearestArrivalLeave(context.getSource()))
                                )
                                .then(Commands.m_82127_("status")
                                        .executes(context -> arrivalStatus(context.getSource()))
                                )
                        )

                        .then(Commands.m_82127_("guards")
                                .then(Commands.m_82127_("status")
                                        .executes(context -> guardStatus(context.getSource()))
                                )
                                .then(Commands.m_82127_("clear")
                                        .executes(context -> clearGuards(context.getSource()))
                                )
                                .then(Commands.m_82127_("spawn")
                                        .executes(context -> spawnGuards(context.getSource(), "bodyguard_guard", 1))
                                        .then(Commands.m_82129_("profile", StringArgumentType.word())
                                                .suggests((context, builder) -> {
                                                    // Offers trader profile ids from TraderConfigLoader
                                                    // here as well, and the chosen id is passed on to
                                                    // forceSpawnGuardsForNearest.
                                                    for (TraderProfile profile : TraderConfigLoader.getProfiles()) {
                                                        builder.suggest(profile.id);
                                                    }
                                                    return builder.buildFuture();
                                                })
                                                .executes(context -> spawnGuards(
                                                        context.getSource(),
                                                        StringArgumentType.getString(context, "profile"),
                                                        1
                                                ))
                                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 5))
                                                        .executes(context -> spawnGuards(
                                                                context.getSource(),
                                                                StringArgumentType.getString(context, "profile"),
                                                                IntegerArgumentType.getInteger(context, "count")
                                                        ))
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * Runs in a fixed sequence: trader profiles, then guard configs, then the arrival system's
     * daily roll memory is reset. It returns 1 regardless of what these calls did.
     */
    private static int reload(CommandSourceStack source) {
        TraderConfigLoader.loadAll();
        GuardConfigLoader.loadAll();
        TraderArrivalEvents.resetDailyRollMemory();

        source.m_288197_(
                () -> Component.m_237113_("Adaptive Traders configs reloaded."),
                false
        );

        return 1;
    }

    /**
     * Joins the ids with ", ", so profiles farmer and smith give "farmer, smith". With no profiles
     * the joined string is empty, and the blank check turns that into the "No trader profiles
     * loaded." message and result 0.
     */
    private static int list(CommandSourceStack source) {
        String profiles = TraderConfigLoader.getProfiles()
                .stream()
                .map(profile -> profile.id)
                .collect(Collectors.joining(", "));

        if (profiles.isBlank()) {
            source.m_288197_(
                    () -> Component.m_237113_("No trader profiles loaded."),
                    false
            );
            return 0;
        }

        source.m_288197_(
                () -> Component.m_237113_("Loaded trader profiles: " + profiles),
                false
        );

        return 1;
    }

    private static int spawnNormal(CommandSourceStack source, String profileId) {
        ServerPlayer player;

        try {
            // Wrapped because the call can throw; any exception is taken to mean no player stands
            // behind the source. The same guard opens each player-bound handler below.
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // Checked before the entity is created, so an unknown id leaves nothing behind in the
        // world.
        if (!TraderConfigLoader.hasProfile(profileId)) {
            source.m_81352_(Component.m_237113_("Unknown trader profile: " + profileId));
            return 0;
        }

        ServerLevel level = (ServerLevel) player.m_9236_();

        ConfigurableTraderEntity trader = ModEntities.CONFIGURABLE_TRADER.get().m_20615_(level);

        // m_20615_ can yield null; that case is reported and nothing is added to the level.
        if (trader == null) {
            source.m_81352_(Component.m_237113_("Failed to create trader."));
            return 0;
        }

        // Only the x and z parts of the look vector are used, so the offset is horizontal and y
        // stays at the player's height. A player at (10, 64, 10) with look (0, 0, 1) puts the
        // trader at (10, 64, 12). When the look's x and z are small, the trader lands closer.
        Vec3 look = player.m_20154_();

        double x = player.m_20185_() + look.f_82479_ * 2.0;
        double y = player.m_20186_();
        double z = player.m_20189_() + look.f_82481_ * 2.0;

        // The profile id is set before m_7967_ adds the entity, so the trader carries its profile
        // from the moment it enters the level.
        trader.setProfileId(profileId);
        // Yaw is the player's yaw plus 180 degrees, so the trader is turned back toward the
        // player; pitch is 0.
        trader.m_7678_(x, y, z, player.m_146908_() + 180.0F, 0.0F);

        level.m_7967_(trader);

        source.m_288197_(
                () -> Component.m_237113_("Spawned trader: " + profileId),
                false
        );

        return 1;
    }

    private static int forceArrivalRandom(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // Passes null instead of a profile id, leaving the choice to forceArrival; its boolean
        // becomes 1 or 0.
        boolean success = TraderArrivalEvents.forceArrival(player, null);
        return success ? 1 : 0;
    }

    private static int forceArrivalProfile(CommandSourceStack source, String profileId) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // The typed id goes straight to forceArrival; no hasProfile check happens in this handler.
        boolean success = TraderArrivalEvents.forceArrival(player, profileId);
        return success ? 1 : 0;
    }

    private static int forceNearestArrivalLeave(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // TraderArrivalEvents picks the nearest arrival itself; the result is 1 only when it
        // reports success.
        boolean success = TraderArrivalEvents.forceNearestArrivalToLeave(player);
        return success ? 1 : 0;
    }

    private static int arrivalStatus(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // The int from sendArrivalStatus is returned unchanged as the command result.
        return TraderArrivalEvents.sendArrivalStatus(player);
    }

    private static int spawnGuards(CommandSourceStack source, String profileId, int count) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // count is within 1 to 5 when it comes from the tree, and 1 for the shorter forms. The
        // delegate's int is returned as is.
        return TraderGuardEvents.forceSpawnGuardsForNearest(player, profileId, count);
    }

    private static int guardStatus(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // Returns the int from sendGuardStatus as the command result.
        return TraderGuardEvents.sendGuardStatus(player);
    }

    private static int clearGuards(CommandSourceStack source) {
        ServerPlayer player;

        try {
            player = source.m_81375_();
        } catch (Exception e) {
            source.m_81352_(Component.m_237113_("This command must be used by a player."));
            return 0;
        }

        // TraderGuardEvents decides which guards count as near; its int is the command result.
        return TraderGuardEvents.clearGuardsNear(player);
    }
}
