// Stand-in for Minecraft 1.20.1's TextureManager: records what is registered.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();

    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    public AbstractTexture m_118506_(ResourceLocation location) {
        // Unknown locations give null here; Minecraft loads and registers a texture instead.
        return textures.get(location);
    }
}
