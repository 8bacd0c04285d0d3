// Stand-in for Minecraft 1.20.1's SynchedEntityData: values kept in a map, nothing sent.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static int nextId;

    private final Map<Integer, Object> values = new HashMap<>();

    public static <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        // An undefined accessor gives null here, where Minecraft throws.
        return (T) values.get(accessor.id);
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.id, value);
    }
}
