// Stand-in for Minecraft 1.20.1's TagKey: only what Adaptive Traders calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    private final ResourceLocation location;

    private TagKey(ResourceLocation location) {
        this.location = location;
    }

    /**
     * Drops the registry, which the real TagKey record keeps.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(location);
    }

    public ResourceLocation f_203868_() {
        return location;
    }
}
