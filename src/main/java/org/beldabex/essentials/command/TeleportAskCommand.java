/*
 * Implements consent-based teleports: /tpa records a pending request keyed by the requester's UUID
 * and sends the target clickable buttons. The target then runs /tpaaccept or /tpadeny, which look
 * the request up by the requester named in the argument. All three commands share the static
 * pendingRequests map, so a request exists only between a successful /tpa and its first answer or
 * expiry. Acceptance saves the requester's location, captures the target's position and hands the
 * teleport to TeleportWarmup, and the tpa cooldown starts only once the teleport runs.
 */
package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.TeleportWarmup;

/**
 * {@code /tpa <player>}, {@code /tpaaccept <player>}, and {@code /tpadeny <player>}.
 *
 * <p>Flow:
 * <ol>
 *   <li>Player A runs {@code /tpa ThatGuy}. The request is stored in
 *       {@link #pendingRequests} and a clickable [Yes] / [No] notification is
 *       sent to ThatGuy.</li>
 *   <li>ThatGuy clicks [Yes], which runs {@code /tpaaccept PlayerA}, or clicks
 *       [No], which runs {@code /tpadeny PlayerA}.</li>
 *   <li>On acceptance, PlayerA is teleported to ThatGuy after
 *       {@link org.beldabex.essentials.EssentialsConfig#tpaWarmupSeconds}.</li>
 * </ol>
 *
 * <p>Pending requests expire after {@link org.beldabex.essentials.EssentialsConfig#tpaTimeoutSeconds}
 * seconds and are also cleaned up lazily on each new request.
 */
public class TeleportAskCommand {

    /** Maps requester UUID → pending request record. */
    private static final Map<UUID, TpaRequest> pendingRequests = new ConcurrentHashMap<>();

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        EssentialsConfig cfg = EssentialsConfig.get();
        // With tpa disabled, none of the three commands is registered.
        if (!cfg.tpaEnabled) return;

        dispatcher.register(Commands.literal("tpa")
                .requires(src -> Permissions.check(src, Permissions.TELEPORT_ASK, 0))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> sendRequest(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player")))));

        // Accept and deny share one handler that differs only in the accepted flag, and both need
        // TELEPORT_ASK_RESPOND.
        dispatcher.register(Commands.literal("tpaaccept")
                .requires(src -> Permissions.check(src, Permissions.TELEPORT_ASK_RESPOND, 0))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> respond(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"), true))));

        dispatcher.register(Commands.literal("tpadeny")
                .requires(src -> Permissions.check(src, Permissions.TELEPORT_ASK_RESPOND, 0))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(ctx -> respond(ctx.getSource(),
                                EntityArgument.getPlayer(ctx, "player"), false))));
    }

    // ── /tpa ──────────────────────────────────────────────────────────────────────

    private static int sendRequest(CommandSourceStack src, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer requester = src.getPlayerOrException();
        // Compared by UUID, so a request to oneself is refused before the cooldown or the map are
        // touched.
        if (requester.getUUID().equals(target.getUUID())) {
            EssentialsLog.LOGGER.info("[tpa] {} failed: cannot tpa to self", requester.getName().getString());
            src.sendFailure(Chat.msg("You cannot teleport to yourself."));
            return 0;
        }

        EssentialsConfig cfg = EssentialsConfig.get();
        // In this file the tpa cooldown is set only inside the accept callback, after the teleport
        // has run.
        if (!TeleportWarmup.checkCooldown(requester, "tpa", cfg.tpaCooldownSeconds)) return 0;

        int timeoutSec = cfg.tpaTimeoutSeconds;
        // Multiplying by 1000L keeps the product a long; for example, 60 seconds gives 60,000 ms.
        long timeoutMs = timeoutSec * 1000L;

        // Clean up old entries while we're here
        pendingRequests.entrySet().removeIf(e ->
                System.currentTimeMillis() - e.getValue().timestamp() > timeoutMs);

        // Keyed by requester, so a new /tpa replaces that player's earlier request to anyone,
        // while several requesters may wait on the same target. The expiry pass above uses a
        // strict greater-than, so an entry exactly timeoutMs old survives it.
        pendingRequests.put(requester.getUUID(),
                new TpaRequest(target.getUUID(), System.currentTimeMillis()));

        EssentialsLog.LOGGER.info("[tpa] {} -> {}: request sent", requester.getName().getString(), target.getName().getString());
        src.sendSuccess(() -> Chat.msg("Teleport request sent to " + target.getName().getString()
                + ". It will expire in " + timeoutSec + " seconds."), false);

        // Each button runs the response command with the requester's current name, which
        // EntityArgument resolves to an online player at click time.
        Component accept = Component.literal("[Yes]")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                "/tpaaccept " + requester.getName().getString()))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Accept the teleport request"))));

        Component deny = Component.literal("[No]")
                .withStyle(s -> s.withColor(ChatFormatting.RED).withBold(true)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                "/tpadeny " + requester.getName().getString()))
                        .withHoverEvent(new HoverEvent(
                                HoverEvent.Action.SHOW_TEXT,
                                Component.literal("Deny the teleport request"))));

        target.sendSystemMessage(Chat.prefix()
                .append(Component.literal(requester.getName().getString()).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(" wants to teleport to you.  ").withStyle(ChatFormatting.GRAY))
                .append(accept)
                .append(Component.literal("  "))
                .append(deny));

        return 1;
    }

    // ── /tpaaccept / /tpadeny ─────────────────────────────────────────────────────

    private static int respond(CommandSourceStack src, ServerPlayer requester, boolean accepted)
            throws CommandSyntaxException {
        // Runs as the target: the caller is the one answering, and the argument names the
        // requester.
        ServerPlayer target = src.getPlayerOrException();

        TpaRequest request = pendingRequests.get(requester.getUUID());
        // The stored target must be this caller, so nobody else can answer the request. A request
        // the requester has since redirected to another player is reported as missing.
        if (request == null || !request.targetId().equals(target.getUUID())) {
            String verb = accepted ? "tpaaccept" : "tpadeny";
            EssentialsLog.LOGGER.info("[{}] {} failed: no pending request from {}", verb, target.getName().getString(), requester.getName().getString());
            src.sendFailure(Chat.msg("No pending teleport request from " + requester.getName().getString() + "."));
            return 0;
        }

        // The timeout is read from config again rather than stored with the request. With a
        // 60-second timeout, a request sent at t and answered at t+61,000 ms is removed and
        // reported expired; at exactly t+60,000 ms it is still valid.
        long timeoutMs = EssentialsConfig.get().tpaTimeoutSeconds * 1000L;
        if (System.currentTimeMillis() - request.timestamp() > timeoutMs) {
            pendingRequests.remove(requester.getUUID());
            String verb = accepted ? "tpaaccept" : "tpadeny";
            EssentialsLog.LOGGER.info("[{}] {} -> {}: request expired", verb, requester.getName().getString(), target.getName().getString());
            src.sendFailure(Chat.msg("That teleport request has expired."));
            return 0;
        }

        // Removed before acting, so a second click on either button finds nothing and fails.
        pendingRequests.remove(requester.getUUID());

        if (accepted) {
            EssentialsLog.LOGGER.info("[tpaaccept] {} accepted tpa from {}", target.getName().getString(), requester.getName().getString());
            // Save requester's current location as their previous location
            PlayerDataStore store = PlayerDataStore.get(target.server);
            // Saved at acceptance rather than in the warmup callback, so it is recorded even if
            // the teleport never runs.
            store.setPreviousLocation(requester.getUUID(),
                    PlayerDataStore.fromPlayer(requester));

            EssentialsConfig cfg = EssentialsConfig.get();
            int warmup   = cfg.tpaWarmupSeconds;
            int cooldown = cfg.tpaCooldownSeconds;

            String targetName = target.getName().getString();
            src.sendSuccess(() -> Chat.msg("Teleport request accepted."), false);
            // The warmup hint appears only for a positive warmup; zero or less gives the plain
            // ellipsis.
            requester.sendSystemMessage(Chat.msg(targetName + " accepted your request. Teleporting"
                    + (warmup > 0 ? " in " + warmup + "s — don't move!" : "...")));

            // The target's position is captured now, at acceptance time.
            double tx = target.getX(), ty = target.getY(), tz = target.getZ();
            float  tyRot = target.getYRot(), txRot = target.getXRot();
            ServerLevel tLevel = target.serverLevel();

            // The warmup runs on the requester, and the callback uses the captured values. The
            // requester therefore goes to where the target stood when accepting, even if the
            // target has moved since.
            TeleportWarmup.start(requester, warmup, () -> {
                requester.teleportTo(tLevel, tx, ty, tz, tyRot, txRot);
                requester.sendSystemMessage(Chat.msg("Teleported to " + targetName + "."));
                // The cooldown starts only once the teleport itself has happened.
                TeleportWarmup.setCooldown(requester.getUUID(), "tpa", cooldown);
            });
        } else {
            EssentialsLog.LOGGER.info("[tpadeny] {} denied tpa from {}", target.getName().getString(), requester.getName().getString());
            src.sendSuccess(() -> Chat.msg("Teleport request denied."), false);
            // Denial removes the request and tells the requester, but sets no cooldown.
            requester.sendSystemMessage(Chat.msg(target.getName().getString() + " denied your teleport request."));
        }

        return 1;
    }

    // ── Inner types ───────────────────────────────────────────────────────────────

    private record TpaRequest(UUID targetId, long timestamp) {}
}
