package org.beldabex.essentials;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.level.ServerPlayer;

/**
 * Schedules delayed teleports with movement cancellation and tracks per-player cooldowns.
 *
 * NOTE:  Runs on a single dedicated daemon thread.
 *        All player-object access is dispatched onto the server thread via
 *        MinecraftServer.execute().
 */
public final class TeleportWarmup {

    /**
     * A single daemon thread, so it does not hold the JVM open at shutdown. It only times the
     * delay; all game work is posted to the server thread.
     */
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "rift-essentials-warmup");
                t.setDaemon(true);
                return t;
            });

    private static final Map<UUID, ScheduledFuture<?>> activeWarmups = new ConcurrentHashMap<>();
    /**
     * Cooldowns live only in this static map and are not persisted, so a restart clears them.
     */
    private static final Map<UUID, Map<String, Long>>  cooldowns      = new ConcurrentHashMap<>();

    private TeleportWarmup() {}

    /**
     * Starts a teleport warmup. After {@code warmupSeconds} seconds the task runs
     * {@code onSuccess} on the server thread — unless the player moves to a different
     * block in the meantime, in which case the teleport is cancelled.
     *
     * @param player         the player being teleported (must be online at call time)
     * @param warmupSeconds  seconds to wait before firing onSuccess (0 or less = immediate)
     * @param onSuccess      runnable to execute on the server thread after warmup
     */
    public static void start(ServerPlayer player, int warmupSeconds, Runnable onSuccess) {
        UUID uuid = player.getUUID();
        // At most one pending warmup per player; a new start replaces any earlier one.
        cancel(uuid);   // override any in-progress warmup for this player

        if (warmupSeconds <= 0) {
            // Even an immediate teleport goes through the server thread, so onSuccess always runs
            // there.
            player.server.execute(() -> {
                if (!player.isRemoved()) onSuccess.run();
            });
            return;
        }

        // Block-level position at the moment the warmup begins
        final int startBX = (int) Math.floor(player.getX());
        final int startBZ = (int) Math.floor(player.getZ());

        player.sendSystemMessage(Chat.msg("Teleporting in " + warmupSeconds + "s — don't move!"));

        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        ScheduledFuture<?> future = self[0] = SCHEDULER.schedule(() -> {
            player.server.execute(() -> {
                // Guard: cancel() or a newer warmup may have raced with the fire. Removing this
                // warmup's own entry first makes a later cancel a no-op for it.
                if (!activeWarmups.remove(uuid, self[0])) return;

                if (player.isRemoved()) return;   // disconnected during wait

                int bx = (int) Math.floor(player.getX());
                int bz = (int) Math.floor(player.getZ());
                // Cancel if horizontal block position changed
                if (bx != startBX || bz != startBZ) {
                    player.sendSystemMessage(Chat.msg("Teleport cancelled — you moved!"));
                    return;
                }

                onSuccess.run();
            });
        }, warmupSeconds, TimeUnit.SECONDS);

        // The fired task returns early unless this warmup's own entry is present. A cancel() or a
        // newer start() that removes or replaces it therefore stops the teleport even after the
        // task was posted.
        activeWarmups.put(uuid, future);
    }

    /**
     * Cancels any in-progress warmup for the player.
     */
    public static void cancel(UUID uuid) {
        ScheduledFuture<?> existing = activeWarmups.remove(uuid);
        // cancel(false) does not interrupt a task already running. The guard on the server thread
        // handles that case.
        if (existing != null) existing.cancel(false);
    }

    /**
     * Returns true if the player's cooldown for {@code key} has expired, and sends an
     * appropriate message if not.
     *
     * @param player          target player (used for feedback message)
     * @param key             logical cooldown bucket name
     * @param cooldownSeconds cooldown length (0 = no cooldown)
     * @return true if the action is allowed to proceed
     */
    public static boolean checkCooldown(ServerPlayer player, String key, int cooldownSeconds) {
        // A non-positive length always allows the action, even if an older expiry is still stored.
        if (cooldownSeconds <= 0) return true;

        Map<String, Long> playerCooldowns = cooldowns.get(player.getUUID());
        if (playerCooldowns == null) return true;

        Long expiry = playerCooldowns.get(key);
        if (expiry == null) return true;

        if (System.currentTimeMillis() < expiry) {
            // Rounds up to whole seconds. 1500 ms left shows 2s and 1 ms shows 1s, so the message
            // never says 0s.
            long remaining = (expiry - System.currentTimeMillis() + 999L) / 1000L;
            player.sendSystemMessage(Chat.msg("You must wait " + remaining + "s before using this again."));
            return false;
        }

        // Expired entry — clean up
        playerCooldowns.remove(key);
        return true;
    }

    /**
     * Records that the player has just used the given action, starting the cooldown clock.
     *
     * @param uuid            player UUID
     * @param key             logical cooldown bucket name
     * @param cooldownSeconds cooldown length (0 = no-op)
     */
    public static void setCooldown(UUID uuid, String key, int cooldownSeconds) {
        if (cooldownSeconds <= 0) return;
        cooldowns
                .computeIfAbsent(uuid, k -> new ConcurrentHashMap<>())
                .put(key, System.currentTimeMillis() + cooldownSeconds * 1000L);
    }
}
