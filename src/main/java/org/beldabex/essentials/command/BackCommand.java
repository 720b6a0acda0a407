/*
 * Registers /back, which teleports a player to the previous location kept by PlayerDataStore,
 * gated by flags from EssentialsConfig. The command checks that a location exists, that its
 * dimension is loaded, and that the cooldown allows it. It then passes the teleport to
 * TeleportWarmup. The callback stores the position from command time as the new previous location
 * before moving, so repeated /back alternates between two spots.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.TeleportWarmup;

/**
 * /back — Return to the previous location.
 */
public class BackCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        // Read once at registration, so a later change to backEnabled has no effect on this
        // dispatcher until register runs again.
        if (!cfg.backEnabled) return;

        dispatcher.register(Commands.literal("back")
            .requires(source -> {
                // backOpOnly replaces the permission-node check entirely with the vanilla operator
                // level 2 test.
                if (cfg.backOpOnly) return source.hasPermission(2);
                return Permissions.check(source, Permissions.BACK, 0);
            })
            .executes(ctx -> back(ctx.getSource()))
        );
    }

    private static int back(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Fetched again at run time instead of reusing the registration-time cfg, so cooldown and
        // warmup follow whatever get() currently returns.
        EssentialsConfig cfg = EssentialsConfig.get();
        PlayerDataStore store = PlayerDataStore.get(player.server);

        var prev = store.getPreviousLocation(player.getUUID());
        if (prev.isEmpty()) {
            EssentialsLog.LOGGER.info("[back] {} failed: no previous location", player.getName().getString());
            source.sendFailure(Chat.msg("No previous location to return to."));
            return 0;
        }

        PlayerDataStore.SavedLocation loc = prev.get();
        // getLevel returns null when the server has no level for the saved dimension key, which
        // the next check turns into a failure message.
        ServerLevel level = player.server.getLevel(loc.dimension());
        if (level == null) {
            EssentialsLog.LOGGER.warn("[back] {} failed: previous location dimension unavailable", player.getName().getString());
            source.sendFailure(Chat.msg("Your previous location's dimension is unavailable."));
            return 0;
        }

        // Check cooldown before starting warmup
        if (!TeleportWarmup.checkCooldown(player, "back", cfg.backCooldownSeconds)) return 0;

        // Copied into locals so the callback uses the values read when the command ran, even if
        // the config changes during the warmup.
        int warmup = cfg.backWarmupSeconds;
        int cooldown = cfg.backCooldownSeconds;

        // Save current location before teleporting
        PlayerDataStore.SavedLocation current = PlayerDataStore.fromPlayer(player);

        EssentialsLog.LOGGER.info("[back] {} teleporting to previous location", player.getName().getString());

        // The store update, teleport and cooldown all live in the callback, so they happen only
        // when TeleportWarmup runs it. The 1 returned below only means the warmup was started.
        TeleportWarmup.start(player, warmup, () -> {
            // The position from when the command was run becomes the new previous location
            store.setPreviousLocation(player.getUUID(), current);
            // loc and level were captured before the warmup, so the destination stays fixed even
            // though the store was just overwritten.
            player.teleportTo(level, loc.x(), loc.y(), loc.z(), loc.yRot(), loc.xRot());
            player.sendSystemMessage(Chat.msg("Teleported to your previous location."));
            // The cooldown is set only after a completed teleport, so a warmup that never runs its
            // callback leaves /back free.
            TeleportWarmup.setCooldown(player.getUUID(), "back", cooldown);
        });

        return 1;
    }
}
