// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, one NAME.dat file each in its
// data folder; loaded through the factory on first use, written back when dirty.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(name);
        if (data != null) return data;
        Path file = dataFolder.resolve(name + ".dat");
        if (Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                // The whole file tag goes to the deserializer, with null registries and no data
                // fixing; Minecraft's reads its "data" compound, upgraded by the factory's
                // DataFixTypes, with the server's registries.
                data = factory.deserializer().apply(CompoundTag.read(in), null);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not load saved data " + file, e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(name, data);
        return data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dataFolder);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dataFolder.resolve(name + ".dat")))) {
                    data.save(new CompoundTag(), null).write(out);
                }
                data.setDirty(false);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + name, e);
            }
        });
    }
}
