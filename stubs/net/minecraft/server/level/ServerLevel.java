// Stand-in for Minecraft's ServerLevel: a loaded dimension with its saved data and world spawn.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    /**
     * Spawn is fixed here; Minecraft reads it from the level's saved data.
     */
    private final BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension);
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public BlockPos getSharedSpawnPos() { return spawnPos; }
    public float getSharedSpawnAngle() { return 0.0f; }
}
