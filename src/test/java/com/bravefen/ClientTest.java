/*
 * Checks the client renderer through a text report from Minecraft.m_91087_().render, which names
 * the texture, both arm poses, the attack time and the scale. Profiles are written as TOML with a
 * skin field and a single bread trade, reloaded and spawned; the skin images are blank 64×64 ARGB
 * PNGs written into the config skins folder. The tests cover skin lookup and its fallback to the
 * default Steve texture, caching of a skin once it has been read, arm poses by weapon and state,
 * and the 12-tick melee swing.
 */
package com.bravefen;

import com.bravefen.entity.ConfigurableTraderEntity;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClientTest extends GameTest {
    /**
     * The report fragment produced whenever a profile's skin cannot be used.
     */
    private static final String STEVE = "texture minecraft:textures/entity/player/wide/steve.png";

    private ConfigurableTraderEntity trader(String id, String skin) {
        // Each call writes and reloads its own profile, so tests can give the same skin to
        // different ids or use a blank skin value.
        game.writeConfig("traders/" + id + ".toml", "id = \"" + id + "\"\nskin = \"" + skin + "\"\n"
                + "[[trades]]\nbuy = \"minecraft:emerald\"\nsell = \"minecraft:bread\"\n");
        game.command("/bravefen reload");
        return game.spawn(id);
    }

    private void writeSkin(String name) throws IOException {
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", game.config("skins/" + name).toFile());
    }

    private static String render(ConfigurableTraderEntity trader) {
        return Minecraft.m_91087_().render(trader);
    }

    @Test
    void theRegisteredRendererDrawsTheProfileSkinAtNinetyFourPercent() throws IOException {
        game.enable("doctor");
        writeSkin("doctor.png");
        String report = render(game.spawn("doctor"));
        assertTrue(report.contains("texture adaptive_traders:dynamic_skins/doctor,"), report);
        // 0.9375 is 15/16, which rounds to the ninety-four percent in the test name.
        assertTrue(report.endsWith(", scale 0.9375"), report);
        // The skin must also be registered with the texture manager as a DynamicTexture under the
        // same location the report names.
        assertInstanceOf(DynamicTexture.class, Minecraft.m_91087_().m_91097_().m_118506_(new ResourceLocation("adaptive_traders", "dynamic_skins/doctor")));
    }

    @Test
    void blankMissingAndBrokenSkinsFallBackToTheDefaultAndAReadSkinIsCached() throws IOException {
        // Covers three fallback cases in order: no skin set, a file that does not exist, and a
        // file that is not a PNG.
        assertTrue(render(game.spawn("test_trader")).contains(STEVE));
        assertTrue(render(trader("lost", "lost.png")).contains(STEVE));
        Files.writeString(game.config("skins/broken.png"), "not a png");
        assertTrue(render(trader("broken", "broken.png")).contains(STEVE));

        writeSkin("Odd Name.png");
        ConfigurableTraderEntity odd = trader("odd", "Odd Name.png");
        // A file named "Odd Name.png" gives the location odd_name, so the name is lowercased and
        // its space becomes an underscore.
        assertTrue(render(odd).contains("texture adaptive_traders:dynamic_skins/odd_name,"));
        // Rendering again after the file is deleted still yields the dynamic texture, which shows
        // the skin was kept after its first read.
        Files.delete(game.config("skins/Odd Name.png"));
        assertTrue(render(odd).contains("texture adaptive_traders:dynamic_skins/odd_name,"));
    }

    @Test
    void armPosesFollowTheWeaponWhenAggressiveAndTheOffHandWhileEating() {
        ConfigurableTraderEntity trader = trader("armed", "");
        trader.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42717_));
        // Holding the weapon alone changes nothing: both arms stay EMPTY until m_21561_(true).
        assertTrue(render(trader).contains("right arm EMPTY, left arm EMPTY"));
        trader.m_21561_(true);
        assertTrue(render(trader).contains("right arm CROSSBOW_HOLD, left arm EMPTY"));
        trader.m_6672_(InteractionHand.MAIN_HAND);
        assertTrue(render(trader).contains("right arm CROSSBOW_CHARGE, left arm EMPTY"));

        trader.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42411_));
        assertTrue(render(trader).contains("right arm BOW_AND_ARROW"));
        // After m_5810_ the right arm falls back to EMPTY even though the bow is still held.
        trader.m_5810_();
        assertTrue(render(trader).contains("right arm EMPTY"));

        trader.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42436_));
        trader.m_6672_(InteractionHand.OFF_HAND);
        // Using the off-hand item gives the left arm the ITEM pose while the right arm stays
        // EMPTY.
        assertTrue(render(trader).contains("right arm EMPTY, left arm ITEM"));
    }

    @Test
    void theMeleeSwingRunsTheAttackTimeOverTwelveTicks() {
        ConfigurableTraderEntity trader = trader("swinger", "");
        assertTrue(render(trader).contains("attack time 0.0,"));
        // Halfway through the 12-tick swing, 6 ÷ 12 gives attack time 0.5; after all 12 ticks it
        // drops back to 0.0 and the swing counter is 0.
        trader.triggerMeleeSwing();
        game.ticks(6);
        assertTrue(render(trader).contains("attack time 0.5,"));
        game.ticks(6);
        assertTrue(render(trader).contains("attack time 0.0,"));
        assertEquals(0, trader.getMeleeSwingTicks());
    }
}
