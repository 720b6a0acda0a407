/*
 * Moves the calling player to coordinates given as a Vec3 argument, within their current level and
 * keeping their facing. Their old location is saved in PlayerDataStore first.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;

/**
 * {@code /tppos <x> <y> <z>} — teleports the calling player to an exact position.
 *
 * <p>Saves the pre-teleport location as the player's previous location.
 */
public class TpPosCommand {

    /**
     * Vec3Argument accepts relative ~ and ^ coordinates, resolved against the command source's
     * position when the argument is read.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tppos")
                .requires(src -> Permissions.check(src, Permissions.TPPOS, 2))
                .then(Commands.argument("pos", Vec3Argument.vec3())
                        .executes(ctx -> tpPos(ctx.getSource(),
                                Vec3Argument.getVec3(ctx, "pos")))));
    }

    private static int tpPos(CommandSourceStack src, Vec3 pos) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // Saved before the teleport, so the stored location is the starting point.
        PlayerDataStore.get(player.server)
                .setPreviousLocation(player.getUUID(), PlayerDataStore.fromPlayer(player));

        // There is no dimension argument, so the player stays in their current level, and no
        // warmup or cooldown applies.
        player.teleportTo(player.serverLevel(), pos.x, pos.y, pos.z,
                player.getYRot(), player.getXRot());

        // %.1f rounds to one decimal, so 12.34 is logged and shown as 12.3.
        EssentialsLog.LOGGER.info("[tppos] {} teleported to {}", player.getName().getString(), String.format("%.1f, %.1f, %.1f", pos.x, pos.y, pos.z));
        src.sendSuccess(() -> Chat.msg(
                String.format("Teleported to %.1f, %.1f, %.1f.", pos.x, pos.y, pos.z)), false);
        return 1;
    }
}
