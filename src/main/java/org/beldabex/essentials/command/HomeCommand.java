package org.beldabex.essentials.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.beldabex.essentials.Chat;
import org.beldabex.essentials.EssentialsConfig;
import org.beldabex.essentials.EssentialsLog;
import org.beldabex.essentials.Permissions;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.TeleportWarmup;

/**
 * Manages the per-player home system.
 *
 * <h2>Commands</h2>
 * <ul>
 *   <li>{@code /home} / {@code /home <name>} — teleport to a home.</li>
 *   <li>{@code /sethome} / {@code /sethome <name>} — save the current position as a named home.
 *       If multiple homes are disabled, always saves to the label {@code "home"}.</li>
 *   <li>{@code /delhome} / {@code /delhome <name>} — delete one home.</li>
 *   <li>{@code /homes} — list all of the caller's home names (only registered when multiple
 *       homes are enabled in config).</li>
 * </ul>
 *
 * @see PlayerDataStore
 * @see EssentialsConfig
 */
public class HomeCommand {

    // /home           /sethome          /delhome
    // /homes
    public static final String PRIMARY = "home";


    /** Suggests the player's existing home names for tab-completion on teleport/delete. */
    private static final SuggestionProvider<CommandSourceStack> HOME_SUGGESTIONS = (ctx, builder) -> {
        // Only players have homes. Other sources get an empty suggestion list.
        Entity entity = ctx.getSource().getEntity();
        if (entity instanceof ServerPlayer player) {
            PlayerDataStore store = PlayerDataStore.get(player.server);
            return SharedSuggestionProvider.suggest(store.getHomes(player.getUUID()).keySet(), builder);
        }
        return builder.buildFuture();
    };


    /**
     * Registers home commands for the current server configuration.
     *
     * @param dispatcher Brigadier command dispatcher used for registration
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Config is read once here. Which commands exist and whether they take a name argument are
        // fixed at registration, and the requires lambdas keep this cfg instance.
        EssentialsConfig cfg = EssentialsConfig.get();
        // With homes disabled, no home command is registered at all.
        if (!cfg.homesEnabled) return;

        // ── shared builders ───────────────────────────────────────────────────
        LiteralArgumentBuilder<CommandSourceStack> homeNode = Commands.literal("home")
                .requires(source -> permission(source, cfg, Permissions.HOME))
                .executes(ctx -> home(ctx.getSource(), "home"));
        // In single-home mode there is no name argument, so every home command works on the key
        // "home".
        if (cfg.multipleHomes) {
            homeNode.then(Commands.argument("name", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(ctx -> home(ctx.getSource(), StringArgumentType.getString(ctx, "name"))));
        }
        dispatcher.register(homeNode);

        LiteralArgumentBuilder<CommandSourceStack> setHomeNode = Commands.literal("sethome")
                .requires(source -> permission(source, cfg, Permissions.HOME_SET))
                .executes(ctx -> setHome(ctx.getSource(), "home"));
        if (cfg.multipleHomes) {
            // There are no suggestions here because a new home name is expected.
            setHomeNode.then(Commands.argument("name", StringArgumentType.word())
                    .executes(ctx -> setHome(ctx.getSource(), StringArgumentType.getString(ctx, "name"))));
        }
        dispatcher.register(setHomeNode);

        LiteralArgumentBuilder<CommandSourceStack> delHomeNode = Commands.literal("delhome")
                .requires(source -> permission(source, cfg, Permissions.HOME_DELETE))
                .executes(ctx -> delHome(ctx.getSource(), "home"));
        if (cfg.multipleHomes) {
            delHomeNode.then(Commands.argument("name", StringArgumentType.word())
                    .suggests(HOME_SUGGESTIONS)
                    .executes(ctx -> delHome(ctx.getSource(), StringArgumentType.getString(ctx, "name"))));
        }
        dispatcher.register(delHomeNode);

        // Listing only makes sense with several homes, so /homes exists only in multi-home mode.
        if (cfg.multipleHomes) {
            dispatcher.register(Commands.literal("homes")
                    .requires(source -> permission(source, cfg, Permissions.HOME_LIST))
                    .executes(ctx -> listHomes(ctx.getSource()))
            );
        }

    }

    // ── permission check ──────────────────────────────────────────────────────

    /**
     * Evaluates home-domain permission policy.
     * If {@code homesOpOnly} is enabled, op level 2+ is required.
     * Otherwise permission nodes decide access.
     */
    private static boolean permission(CommandSourceStack source, EssentialsConfig cfg, String node) {
        // homesOpOnly overrides the permission nodes entirely, so holding the node does not help
        // below op level 2.
        if (cfg.homesOpOnly) return source.hasPermission(2);
        return Permissions.check(source, node, 0);
    }

    // ── /home ─────────────────────────────────────────────────────────────────

    /**
     * Teleports caller to a home after warm-up validation.
     *
     * <p>Dimension resolution is checked up-front so cooldown is only consumed
     * when the teleport request can actually proceed.</p>
     */
    private static int home(CommandSourceStack source, String name) throws CommandSyntaxException {
        // Non-player sources get a command exception here.
        ServerPlayer player = source.getPlayerOrException();
        EssentialsConfig cfg = EssentialsConfig.get();
        PlayerDataStore store = PlayerDataStore.get(player.server);

        String label = label(name);

        // The lookup uses the raw name. label is only for messages and logs.
        Optional<PlayerDataStore.SavedLocation> loc = store.getHome(player.getUUID(), name);
        if (loc.isEmpty()) {
            EssentialsLog.LOGGER.info("[home] {} failed: no {} set", player.getName().getString(), label);
            source.sendFailure(Chat.msg("You have no " + label + " set. Use /sethome to set one."));
            return 0;
        }

        ResourceKey<Level> levelKey = loc.get().dimension();
        // A null here means the saved dimension key resolves to no loaded level on this server.
        ServerLevel level = player.server.getLevel(levelKey);
        // This is checked before the cooldown check and before the warmup starts, so an
        // unreachable home never starts a countdown.
        if (level == null) {
            EssentialsLog.LOGGER.warn("[home] {} failed: dimension unavailable for {}", player.getName().getString(), label);
            source.sendFailure(Chat.msg("The dimension your " + label + " is in is unavailable."));
            return 0;
        }

        // check cooldown before starting warmup
        if (!TeleportWarmup.checkCooldown(player, "home", cfg.homeCooldownSeconds)) return 0;

        // capture loc fields before the lambda
        PlayerDataStore.SavedLocation l = loc.get();
        // These values are fixed at command time and used when the warmup callback runs.
        final int warmup = cfg.homeWarmupSeconds;
        final int cooldown = cfg.homeCooldownSeconds;

        // capture pre-teleport location for /back
        PlayerDataStore.SavedLocation preTP = PlayerDataStore.fromPlayer(player);
        EssentialsLog.LOGGER.info("[home] {} teleporting to {}", player.getName().getString(), label);

        // The callback runs after the warmup, and only if TeleportWarmup invokes it. /back and the
        // cooldown are updated only when the teleport happens.
        TeleportWarmup.start(player, warmup, () -> {
            // /back returns to where the player stood when the command was issued, not where they
            // were when the warmup ended.
            store.setPreviousLocation(player.getUUID(), preTP);
            player.teleportTo(level, l.x(), l.y(), l.z(), l.yRot(), l.xRot());
            player.sendSystemMessage(Chat.msg("Teleported to your " + label + "."));
            TeleportWarmup.setCooldown(player.getUUID(), "home", cooldown);
        });

        // A return of 1 means the warmup started, not that the teleport has happened.
        return 1;
    }

    // ── /sethome ──────────────────────────────────────────────────────────────

    /**
     * Saves a home location for the caller, including optional overwrite vs
     * new-slot limit checks in multi-home mode.
     */
    private static int setHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        // The name is validated before the player lookup, so a console source with a bad name gets
        // this message instead of an exception. The default "home" always passes.
        if (!isValidName(name)) {
            EssentialsLog.LOGGER.info("[sethome] {} failed: invalid name '{}'", source.getTextName(), name);
            source.sendFailure(Chat.msg("Home names must be 1–16 characters (a-z, A-Z, 0-9, _, -)."));
            return 0;
        }

        ServerPlayer player = source.getPlayerOrException();
        EssentialsConfig cfg = EssentialsConfig.get();
        PlayerDataStore store = PlayerDataStore.get(player.server);

        if (cfg.multipleHomes) {
            // Overwriting an existing name is allowed even at the limit. Example: with maxHomes 3
            // and three homes, resetting "base" succeeds but a new "mine" fails.
            boolean isNew = store.getHome(player.getUUID(), name).isEmpty();
            if (isNew && store.homeCount(player.getUUID()) >= cfg.maxHomes) {
                EssentialsLog.LOGGER.info("[sethome] {} failed: home limit reached ({})", player.getName().getString(), cfg.maxHomes);
                source.sendFailure(Chat.msg("You already have the maximum of " + cfg.maxHomes + " homes."));
                return 0;
            }
        }

        // Replaces any home already saved under this name without asking.
        store.setHome(player.getUUID(), name, PlayerDataStore.fromPlayer(player));

        String label = label(name);
        EssentialsLog.LOGGER.info("[sethome] {} set {}", player.getName().getString(), label);
        source.sendSuccess(() -> Chat.msg(capitalize(label) + " set!"), false);
        return 1;
    }

    // ── /delhome ──────────────────────────────────────────────────────────────

    /** Deletes an existing saved home for the caller. */
    private static int delHome(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        PlayerDataStore store = PlayerDataStore.get(player.server);

        // deleteHome reports false when no home has this name. No format check is needed because
        // the name only serves as a lookup key.
        if (!store.deleteHome(player.getUUID(), name)) {
            EssentialsLog.LOGGER.info("[delhome] {} failed: no {} to delete", player.getName().getString(), label(name));
            source.sendFailure(Chat.msg("You have no " + label(name) + " to delete."));
            return 0;
        }

        String label = label(name);
        EssentialsLog.LOGGER.info("[delhome] {} deleted {}", player.getName().getString(), label);
        source.sendSuccess(() -> Chat.msg(capitalize(label) + " deleted."), false);
        return 1;
    }

    // ── /homes ────────────────────────────────────────────────────────────────

    /**
     * Lists all saved home names for the caller.
     */
    private static int listHomes(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        PlayerDataStore store = PlayerDataStore.get(player.server);
        Map<String, PlayerDataStore.SavedLocation> playerHomes = store.getHomes(player.getUUID());

        if (playerHomes.isEmpty()) {
            source.sendFailure(Chat.msg("You have no homes set."));
            return 0;
        }

        String list = String.join(", ", playerHomes.keySet());
        source.sendSuccess(() -> Chat.msg("Your homes: " + list), false);
        return 1;
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /**
     * Returns display label for a home name.
     * Default home (`home`) is kept bare; labeled homes are quoted.
     */
    private static String label(String name) {
        // Examples: "home" gives "home" and "base" gives "home 'base'". capitalize then turns the
        // latter into "Home 'base' set!".
        return "home".equals(name) ? "home" : "home '" + name + "'";
    }

    /**
     * Capitalizes first character for user-facing confirmation message output.
     */
    private static String capitalize(String s) {
        // label never returns an empty string. The guard keeps charAt(0) from failing on other
        // callers.
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Validates home label format (1-16 chars).
     */
    private static boolean isValidName(String name) {
        // matches tests the whole string. The hyphen is escaped so it counts as a literal, not a
        // range. StringArgumentType.word() still admits '.' and '+', which this rejects.
        return name.matches("[a-zA-Z0-9_\\-]{1,16}");
    }

}
