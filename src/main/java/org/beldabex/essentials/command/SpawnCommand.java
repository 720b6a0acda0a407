/*
 * Teleports the calling player to the overworld's shared spawn, gated by a cooldown and delayed by
 * a warmup through TeleportWarmup. The spawn position, the spawn angle and the player's current
 * location are captured when the command runs. Saving the previous location, teleporting and
 * setting the cooldown all happen later, in the warmup callback.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.TeleportWarmup;

/**
 * {@code /spawn} — teleports the player to the world spawn point.
 *
 * <p>Warmup and cooldown are handled by {@link TeleportWarmup} and read from
 * {@link org.beldabex.essentials.EssentialsConfig}.
 */
public class SpawnCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        // When spawn is disabled the command is never registered, so it is unknown rather than
        // refused.
        if (!cfg.spawnEnabled) return;

        dispatcher.register(Commands.literal("spawn")
                .requires(src -> cfg.spawnOpOnly
                        ? src.hasPermission(2)
                        : Permissions.check(src, Permissions.SPAWN, 0))
                .executes(ctx -> spawn(ctx.getSource())));
    }

    private static int spawn(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        EssentialsConfig cfg = EssentialsConfig.get();

        // The cooldown is checked before anything is captured; a false result returns 0 without
        // starting a warmup.
        if (!TeleportWarmup.checkCooldown(player, "spawn", cfg.spawnCooldownSeconds)) return 0;

        ServerLevel overworld = player.server.overworld();
        BlockPos spawnPos     = overworld.getSharedSpawnPos();
        float    spawnAngle   = overworld.getSharedSpawnAngle();

        int warmup   = cfg.spawnWarmupSeconds;
        int cooldown = cfg.spawnCooldownSeconds;

        PlayerDataStore          store  = PlayerDataStore.get(player.server);
        // Taken now, so the saved previous location is where the command was run, not where the
        // player stands when the warmup ends.
        PlayerDataStore.SavedLocation preTP = PlayerDataStore.fromPlayer(player);

        EssentialsLog.LOGGER.info("[spawn] {} teleporting to spawn", player.getName().getString());

        TeleportWarmup.start(player, warmup, () -> {
            store.setPreviousLocation(player.getUUID(), preTP);
            // Adding 0.5 to X and Z puts the player in the middle of the spawn block, and pitch is
            // reset to 0.
            player.teleportTo(overworld,
                    spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5,
                    spawnAngle, 0f);
            player.sendSystemMessage(Chat.msg("Teleported to spawn."));
            TeleportWarmup.setCooldown(player.getUUID(), "spawn", cooldown);
        });
        // A return of 1 means the warmup was started, not that the teleport happened.
        return 1;
    }
}
