/*
 * Keeps AFK flags as player UUIDs in one static concurrent set and registers /afk to flip the
 * caller's flag. toggleAfk reads the current state through isAfk and passes its inverse to setAfk.
 * setAfk can also be called with an explicit state. It announces only a real change, and only when
 * the player is found online.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;

/**
 * /afk — toggle AFK status. Broadcasts state changes but only when the
 * AFK flag actually flips (set.add/remove return true).
 */
public class AfkCommand {

    /**
     * A concurrent key set, so isAfk and setAfk can run on different threads without extra
     * locking.
     */
    private static final Set<UUID> afkPlayers = ConcurrentHashMap.newKeySet();

    public static boolean isAfk(UUID uuid) {
        return afkPlayers.contains(uuid);
    }

    /** Set a player's AFK state. Broadcasts a message if changed and the player is online. */
    public static void setAfk(UUID uuid, boolean afk, MinecraftServer server) {
        // add returns false if the UUID is already present and remove returns false if it is
        // absent, so calling setAfk(id, true) twice announces only once.
        boolean changed = afk ? afkPlayers.add(uuid) : afkPlayers.remove(uuid);
        // With a null server the set is still updated, but nothing is sent or logged.
        if (changed && server != null) {
            ServerPlayer p = server.getPlayerList().getPlayer(uuid);
            // If the player is offline, the flag stays changed while the broadcast and log are
            // skipped.
            if (p == null) return;
            String name = p.getDisplayName().getString();
            Component msg = afk
                    ? Component.literal(name + " is now AFK.").withStyle(ChatFormatting.GRAY)
                    : Component.literal(name + " is no longer AFK.").withStyle(ChatFormatting.GRAY);
            server.getPlayerList().broadcastSystemMessage(msg, false);
            EssentialsLog.LOGGER.info("[afk] {} is {} AFK", name, afk ? "now" : "no longer");
        }
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("afk")
            .requires(source -> Permissions.check(source, Permissions.AFK, 0))
            .executes(ctx -> toggleAfk(ctx.getSource()))
        );
    }

    private static int toggleAfk(CommandSourceStack source) throws CommandSyntaxException {
        // A non-player source makes this throw, and the dispatcher reports that to the sender as a
        // command failure.
        ServerPlayer player = source.getPlayerOrException();
        boolean nowAfk = !isAfk(player.getUUID());
        setAfk(player.getUUID(), nowAfk, player.server);
        return 1;
    }
}
