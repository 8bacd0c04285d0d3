// Stand-in for Minecraft 1.20.1's EntityDataAccessor: only what Adaptive Traders calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    final int id;

    EntityDataAccessor(int id) {
        this.id = id;
    }
}
