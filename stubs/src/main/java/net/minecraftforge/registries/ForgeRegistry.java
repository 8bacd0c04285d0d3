// Stand-in for Forge's ForgeRegistry: ids to values both ways, with a default value for unknown ids.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new LinkedHashMap<>();
    private final ResourceLocation defaultKey;

    public ForgeRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public void register(ResourceLocation key, V value) {
        // A repeated key silently replaces its value; Forge rejects it unless the registry allows
        // overrides.
        V old = values.put(key, value);
        if (old != null) {
            keys.remove(old);
        }
        keys.put(value, key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        V value = values.get(key);
        return value != null || defaultKey == null ? value : values.get(defaultKey);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return values.containsKey(key);
    }

    @Override
    public Collection<V> getValues() {
        return values.values();
    }

    @Override
    public boolean m_7804_(ResourceLocation location) {
        return containsKey(location);
    }

    @Override
    public V m_7745_(ResourceLocation location) {
        return getValue(location);
    }

    @Override
    public ResourceLocation m_7981_(V value) {
        return getKey(value);
    }
}
