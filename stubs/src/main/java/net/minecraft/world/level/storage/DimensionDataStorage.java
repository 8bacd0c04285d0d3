// Stand-in for Minecraft 1.20.1's DimensionDataStorage: each SavedData is an SNBT file under the world's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = dataDir.resolve(name + ".snbt");
            try {
                data = Files.exists(file) ? load.apply(TagParser.m_129359_(Files.readString(file))) : create.get();
            } catch (IOException | CommandSyntaxException e) {
                throw new IllegalStateException("Could not read " + file, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void m_78151_() {
        try {
            Files.createDirectories(dataDir);
            // Writes every cached entry; Minecraft saves only data marked dirty.
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                Files.writeString(dataDir.resolve(entry.getKey() + ".snbt"), entry.getValue().m_7176_(new CompoundTag()).toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
