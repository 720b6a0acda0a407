/*
 * Keeps per-player homes, previous locations, nicknames, last-seen times and usernames, plus
 * server-wide warps, in in-memory maps held by one SavedData instance. get() fetches that instance
 * from the overworld's data storage, and FACTORY either creates an empty store or runs load to
 * rebuild every map from the stored tag. save writes all six maps back under fixed section keys
 * that load reads. Locations pass through saveLocation and loadLocation as a dimension id string
 * plus coordinates and rotation. Mutators call setDirty when they change a map, so the storage
 * knows the data needs writing.
 */
package org.beldabex.essentials;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists homes, previous locations, warps, nicknames, last-seen times,
 * and the player UUID→username mapping in the server's overworld SavedData file.
 *
 * On-disk NBT layout:
 * <pre>
 * rift_essentials: {
 *   homes:      { "uuid": { "name": { dim, x, y, z, yRot, xRot } } },
 *   previous:   { "uuid": { dim, x, y, z, yRot, xRot } },
 *   warps:      { "name": { dim, x, y, z, yRot, xRot } },
 *   nicknames:  { "uuid": "nick string" },
 *   lastSeen:   { "uuid": longEpochMs },
 *   usernames:  { "uuid": "Username" }
 * }
 * </pre>
 */
public final class PlayerDataStore extends SavedData {

    /** A saved world position + rotation. */
    public record SavedLocation(
            ResourceKey<Level> dimension,
            double x, double y, double z,
            float yRot, float xRot
    ) {}

    /**
     * Key under which the overworld's data storage caches and stores this data; get() passes it to
     * computeIfAbsent.
     */
    private static final String DATA_KEY = "rift_essentials";

    /**
     * Supplies the private constructor for a fresh store and load for a stored tag; the null third
     * argument means no data fixer type is given.
     */
    private static final SavedData.Factory<PlayerDataStore> FACTORY =
            new SavedData.Factory<>(
                    PlayerDataStore::new,
                    PlayerDataStore::load,
                    null  // no data fixer
            );

    // ── In-memory maps ────────────────────────────────────────────────────────
    private final Map<UUID, Map<String, SavedLocation>> homes = new HashMap<>();
    /**
     * One entry per player; each setPreviousLocation replaces the earlier value.
     */
    private final Map<UUID, SavedLocation> previousLocations = new HashMap<>();
    /**
     * Keyed only by name and shared by all players; names are case-sensitive map keys.
     */
    private final Map<String, SavedLocation> warps = new HashMap<>();
    private final Map<UUID, String> nicknames = new HashMap<>();
    /** epoch-millis when the player was last seen. */
    private final Map<UUID, Long> lastSeen = new HashMap<>();
    /** UUID → username mapping. */
    private final Map<UUID, String> playerUsernames = new HashMap<>();

    /**
     * Instances come only from FACTORY, through get() or load.
     */
    private PlayerDataStore() {}

    // ── Static access ─────────────────────────────────────────────────────────

    /** Always use the overworld's data storage so persistence is server-wide. */
    public static PlayerDataStore get(MinecraftServer server) {
        // Always reads the overworld's storage, so callers in any dimension share the same
        // instance; computeIfAbsent returns the cached store or loads or creates it once.
        return server.overworld().getDataStorage()
                .computeIfAbsent(FACTORY, DATA_KEY);
    }

    /** Build a {@link SavedLocation} from a player's current state. */
    public static SavedLocation fromPlayer(ServerPlayer player) {
        // Captures the dimension key, exact double coordinates, yaw and pitch, which is the same
        // shape saveLocation writes.
        return new SavedLocation(
                player.serverLevel().dimension(),
                player.getX(), player.getY(), player.getZ(),
                player.getYRot(), player.getXRot()
        );
    }

    // ── NBT serialization ─────────────────────────────────────────────────────

    private static PlayerDataStore load(CompoundTag tag, HolderLookup.Provider registries) {
        // load can fill the private maps directly because it runs inside the class.
        PlayerDataStore store = new PlayerDataStore();

        // homes
        CompoundTag homesTag = tag.getCompound("homes");
        // Outer keys are player UUID strings, and inner keys are home names.
        for (String uuidStr : homesTag.getAllKeys()) {
            // UUID.fromString throws IllegalArgumentException on a bad key; the catch skips that
            // player's whole homes entry and logs it, so one bad key does not stop loading.
            try {
                UUID uuid = UUID.fromString(uuidStr);
                CompoundTag playerHomesTag = homesTag.getCompound(uuidStr);
                Map<String, SavedLocation> playerHomes = new HashMap<>();
                for (String homeName : playerHomesTag.getAllKeys()) {
                    playerHomes.put(homeName, loadLocation(playerHomesTag.getCompound(homeName)));
                }
                // The inner map is a mutable HashMap, so a later setHome can add to it.
                store.homes.put(uuid, playerHomes);
            } catch (IllegalArgumentException e) {
                EssentialsLog.LOGGER.warn("Skipping malformed UUID in homes data: {}", uuidStr);
            }
        }

        // previous locations
        CompoundTag prevTag = tag.getCompound("previous");
        for (String uuidStr : prevTag.getAllKeys()) {
            try {
                store.previousLocations.put(UUID.fromString(uuidStr),
                        loadLocation(prevTag.getCompound(uuidStr)));
            } catch (IllegalArgumentException e) {
                EssentialsLog.LOGGER.warn("Skipping malformed UUID in previous locations data: {}", uuidStr);
            }
        }

        // warps
        CompoundTag warpsTag = tag.getCompound("warps");
        // Warp keys are plain names with no UUID to parse, so this loop has no try.
        for (String name : warpsTag.getAllKeys()) {
            store.warps.put(name, loadLocation(warpsTag.getCompound(name)));
        }

        // nicknames
        CompoundTag nicksTag = tag.getCompound("nicknames");
        for (String uuidStr : nicksTag.getAllKeys()) {
            try {
                store.nicknames.put(UUID.fromString(uuidStr), nicksTag.getString(uuidStr));
            } catch (IllegalArgumentException e) {
                EssentialsLog.LOGGER.warn("Skipping malformed UUID in nicknames data: {}", uuidStr);
            }
        }

        // lastSeen
        CompoundTag seenTag = tag.getCompound("lastSeen");
        for (String uuidStr : seenTag.getAllKeys()) {
            try {
                store.lastSeen.put(UUID.fromString(uuidStr), seenTag.getLong(uuidStr));
            } catch (IllegalArgumentException e) {
                EssentialsLog.LOGGER.warn("Skipping malformed UUID in lastSeen data: {}", uuidStr);
            }
        }

        // UUID → username mapping
        CompoundTag usernamesTag = tag.getCompound("usernames");
        for (String uuidStr : usernamesTag.getAllKeys()) {
            try {
                store.playerUsernames.put(UUID.fromString(uuidStr), usernamesTag.getString(uuidStr));
            } catch (IllegalArgumentException e) {
                EssentialsLog.LOGGER.warn("Skipping malformed UUID in usernames data: {}", uuidStr);
            }
        }

        // The new store is not marked dirty here, so it is written again only after a mutator
        // changes a map.
        return store;
    }

    private static CompoundTag saveLocation(SavedLocation loc) {
        CompoundTag tag = new CompoundTag();
        // The dimension is stored as its id string, for example "minecraft:the_nether", and
        // loadLocation parses it back.
        tag.putString("dim", loc.dimension().location().toString());
        tag.putDouble("x", loc.x());
        tag.putDouble("y", loc.y());
        tag.putDouble("z", loc.z());
        tag.putFloat("yRot", loc.yRot());
        tag.putFloat("xRot", loc.xRot());
        return tag;
    }

    private static SavedLocation loadLocation(CompoundTag tag) {
        // Rebuilds the key in the dimension registry from the stored id without checking that the
        // dimension exists.
        ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse(tag.getString("dim")));
        return new SavedLocation(dim,
                tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z"),
                tag.getFloat("yRot"), tag.getFloat("xRot"));
    }

    // ── Public API ────────────────────────────────────────────────────────────

    // Homes
    public Optional<SavedLocation> getHome(UUID player, String name) {
        // Returns empty both for a player with no homes map and for a missing home name.
        Map<String, SavedLocation> playerHomes = homes.get(player);
        return playerHomes == null ? Optional.empty()
                : Optional.ofNullable(playerHomes.get(name));
    }

    public Map<String, SavedLocation> getHomes(UUID player) {
        // Returns the player's stored map itself, or an immutable empty map for a player who has
        // no homes.
        return homes.getOrDefault(player, Collections.emptyMap());
    }

    /** Computes the current home count from the underlying store. */
    public int homeCount(UUID player) {
        Map<String, SavedLocation> playerHomes = homes.get(player);
        // Returns 0 for an unknown player; a player whose homes were all deleted keeps an empty
        // inner map, which also gives 0.
        return playerHomes == null ? 0 : playerHomes.size();
    }

    public void setHome(UUID player, String name, SavedLocation location) {
        // computeIfAbsent creates the inner map on a player's first home; put replaces an existing
        // home with the same name.
        homes.computeIfAbsent(player, k -> new HashMap<>()).put(name, location);
        setDirty();
    }

    public boolean deleteHome(UUID player, String name) {
        Map<String, SavedLocation> playerHomes = homes.get(player);
        // An unknown player has nothing to delete, so this returns false and leaves the store
        // clean.
        if (playerHomes == null) return false;
        boolean removed = playerHomes.remove(name) != null;
        // Marks the store dirty only when a home was actually removed.
        if (removed) setDirty();
        return removed;
    }

    // Warps
    public Optional<SavedLocation> getWarp(String name) {
        return Optional.ofNullable(warps.get(name));
    }

    public Map<String, SavedLocation> getWarps() {
        // A read-only view that still reflects later setWarp and deleteWarp calls.
        return Collections.unmodifiableMap(warps);
    }

    public void setWarp(String name, SavedLocation location) {
        // Replaces any warp that already has this name.
        warps.put(name, location);
        setDirty();
    }

    public boolean deleteWarp(String name) {
        boolean removed = warps.remove(name) != null;
        if (removed) setDirty();
        return removed;
    }

    // Nicknames
    public Optional<String> getNickname(UUID player) {
        return Optional.ofNullable(nicknames.get(player));
    }

    public void setNickname(UUID player, String nick) {
        nicknames.put(player, nick);
        setDirty();
    }

    public void clearNickname(UUID player) {
        // Marks the store dirty only when a nickname was actually present.
        if (nicknames.remove(player) != null) setDirty();
    }

    // Last seen
    public Optional<Long> getLastSeen(UUID player) {
        return Optional.ofNullable(lastSeen.get(player));
    }

    public void setLastSeen(UUID player, long epochMs) {
        // Overwrites the previous timestamp for this player.
        lastSeen.put(player, epochMs);
        setDirty();
    }

    // UUID → username mapping
    public void setPlayerUsername(UUID player, String username) {
        playerUsernames.put(player, username);
        setDirty();
    }

    public Optional<UUID> findByUsername(String username) {
        // Linear scan with a case-insensitive match, so "Steve" finds a stored "steve". If two
        // UUIDs share a name when case is ignored, the HashMap's iteration order decides which one
        // is returned.
        return playerUsernames.entrySet().stream()
                .filter(e -> e.getValue().equalsIgnoreCase(username))
                .map(Map.Entry::getKey)
                .findFirst();
    }

    public Optional<String> getUsername(UUID player) {
        return Optional.ofNullable(playerUsernames.get(player));
    }

    // Previous location
    public Optional<SavedLocation> getPreviousLocation(UUID player) {
        return Optional.ofNullable(previousLocations.get(player));
    }

    public void setPreviousLocation(UUID player, SavedLocation location) {
        previousLocations.put(player, location);
        setDirty();
    }

    // ── SavedData.save ────────────────────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // homes
        CompoundTag homesTag = new CompoundTag();
        // Each section is rebuilt from the current maps onto the given tag, so entries deleted in
        // memory do not reach the written tag.
        homes.forEach((uuid, playerHomes) -> {
            CompoundTag playerHomesTag = new CompoundTag();
            playerHomes.forEach((name, loc) -> playerHomesTag.put(name, saveLocation(loc)));
            // uuid.toString() gives the canonical form that UUID.fromString in load reads back.
            homesTag.put(uuid.toString(), playerHomesTag);
        });
        tag.put("homes", homesTag);

        // previous locations
        CompoundTag prevTag = new CompoundTag();
        previousLocations.forEach((uuid, loc) -> prevTag.put(uuid.toString(), saveLocation(loc)));
        tag.put("previous", prevTag);

        // warps
        CompoundTag warpsTag = new CompoundTag();
        // Warp names are used as keys directly, matching the warps loop in load.
        warps.forEach((name, loc) -> warpsTag.put(name, saveLocation(loc)));
        tag.put("warps", warpsTag);

        // nicknames
        CompoundTag nicksTag = new CompoundTag();
        // Nicknames are stored as plain strings under UUID keys, matching getString in load.
        nicknames.forEach((uuid, nick) -> nicksTag.putString(uuid.toString(), nick));
        tag.put("nicknames", nicksTag);

        // lastSeen
        CompoundTag seenTag = new CompoundTag();
        // Timestamps are stored as longs, matching getLong in load.
        lastSeen.forEach((uuid, ms) -> seenTag.putLong(uuid.toString(), ms));
        tag.put("lastSeen", seenTag);

        // UUID → username mapping
        CompoundTag usernamesTag = new CompoundTag();
        // Usernames are stored under UUID keys, matching the usernames section load reads.
        playerUsernames.forEach((uuid, name) -> usernamesTag.putString(uuid.toString(), name));
        tag.put("usernames", usernamesTag);

        // Returns the same tag it was given, now holding all six sections.
        return tag;
    }
}
