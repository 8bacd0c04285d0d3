// Stand-in for Minecraft 1.20.1's Registry: only what Adaptive Traders calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    boolean m_7804_(ResourceLocation location);

    T m_7745_(ResourceLocation location);

    ResourceLocation m_7981_(T value);
}
