/*
 * Turns a profile's skin file name into a texture location. It loads PNG files from the
 * adaptive_traders/skins folder under the config directory and registers each as a dynamic
 * texture. Each result, including a fallback to the default skin, is cached per name until clear()
 * is called.
 */
package com.bravefen.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

public class TraderSkinManager {

    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation(
            "minecraft",
            "textures/entity/player/wide/steve.png"
    );

    /**
     * Keyed by the raw skin name. Failures are cached as DEFAULT_SKIN too, so a file added after a
     * failed lookup is not seen until clear().
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();

    public static ResourceLocation getSkin(String skinName) {
        if (skinName == null || skinName.isBlank()) {
            return DEFAULT_SKIN;
        }

        if (CACHE.containsKey(skinName)) {
            return CACHE.get(skinName);
        }

        try {
            Path skinPath = FMLPaths.CONFIGDIR.get()
                    .resolve("adaptive_traders")
                    .resolve("skins")
                    .resolve(skinName);

            if (!Files.exists(skinPath)) {
                CACHE.put(skinName, DEFAULT_SKIN);
                return DEFAULT_SKIN;
            }

            try (InputStream inputStream = Files.newInputStream(skinPath)) {
                NativeImage image = NativeImage.m_85058_(inputStream);
                DynamicTexture texture = new DynamicTexture(image);

                // The path is derived from the name: "My Skin.png" becomes "my skin.png", then "my
                // skin", then "my_skin", giving adaptive_traders:dynamic_skins/my_skin. The
                // replacements keep the path to the characters ResourceLocation accepts.
                ResourceLocation location = new ResourceLocation(
                        "adaptive_traders",
                        "dynamic_skins/" + skinName.toLowerCase()
                                .replace(".png", "")
                                .replaceAll("[^a-z0-9_/.-]", "_")
                );

                Minecraft.m_91087_().m_91097_().m_118495_(location, texture);

                CACHE.put(skinName, location);
                return location;
            }

        } catch (Exception e) {
            // Any read, decode or registration error is printed, and that name then maps to
            // DEFAULT_SKIN until the cache is cleared.
            e.printStackTrace();
            CACHE.put(skinName, DEFAULT_SKIN);
            return DEFAULT_SKIN;
        }
    }

    public static void clear() {
        CACHE.clear();
    }
}
