/*
 * Loads the mod through ModLoader as a dedicated server in a temporary directory, without the Game
 * harness. The test checks that the trader entity type and its spawn egg are registered under
 * their ids, and that both are the same objects ModEntities holds. It also checks the default
 * attribute values and the config files written at load. Guard configs appear only after a server
 * has started, added a player and ticked once. The test ends by checking that the bravefen command
 * has its five subcommands.
 */
package com.bravefen;

import com.bravefen.registry.ModEntities;
import com.mojang.brigadier.tree.CommandNode;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModLoadingTest {
    @TempDir
    Path dir;

    @Test
    void loaderConstructsTheModWhichRegistersItsPartsAndWritesItsConfigs() {
        // loadMods returns the constructed mod instance, which must be the BraveFen class.
        assertInstanceOf(BraveFen.class, ModLoader.loadMods(dir, Dist.DEDICATED_SERVER));

        assertSame(ModEntities.CONFIGURABLE_TRADER.get(),
                ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("adaptive_traders:configurable_trader")));
        ForgeSpawnEggItem egg = assertInstanceOf(ForgeSpawnEggItem.class,
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("adaptive_traders:configurable_trader_spawn_egg")));
        // The egg must spawn the registered trader type, not a separate copy of it.
        assertSame(ModEntities.CONFIGURABLE_TRADER.get(), egg.getType());

        // The four default attribute values are pinned here, so a change to the trader's attribute
        // builder must be matched in these numbers.
        AttributeSupplier attributes = DefaultAttributes.m_22297_(ModEntities.CONFIGURABLE_TRADER.get());
        assertEquals(24.0D, attributes.m_22245_(Attributes.f_22276_));
        assertEquals(3.0D, attributes.m_22245_(Attributes.f_22281_));
        assertEquals(0.3D, attributes.m_22245_(Attributes.f_22279_));
        assertEquals(32.0D, attributes.m_22245_(Attributes.f_22277_));

        Path config = dir.resolve("config/adaptive_traders");
        for (String file : new String[] {"README.md", "README.txt", "arrival.toml", "reputation.toml", "traders/test_trader.toml",
                "traders/doctor.example.toml", "traders/gunsmith.example.toml", "traders/scavenger.example.toml"}) {
            assertTrue(Files.exists(config.resolve(file)), file);
        }
        // The guard rules file must not exist right after loading.
        assertFalse(Files.exists(config.resolve("guard_arrivals.toml")));

        MinecraftServer server = new MinecraftServer(dir);
        server.start();
        server.addPlayer("Dev");
        server.tickServer();
        // This test does not separate whether server start, adding the player or the tick writes
        // the guard files; it only checks that they exist after all three.
        assertTrue(Files.exists(config.resolve("guard_arrivals.toml")));
        assertTrue(Files.exists(config.resolve("traders/bodyguard_guard.toml")));

        CommandNode<CommandSourceStack> bravefen = server.m_129892_().m_82094_().getRoot().getChild("bravefen");
        // getChild returns null for a missing child, and assertNotNull then reports that child's
        // name.
        for (String command : new String[] {"reload", "list", "spawn", "arrival", "guards"}) {
            assertNotNull(bravefen.getChild(command), command);
        }
        // The server is stopped here because no harness closes it.
        server.stop();
    }
}
