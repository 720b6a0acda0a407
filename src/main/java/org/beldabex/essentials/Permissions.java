/*
 * Decides whether a command source may run a command. Node strings name each command permission,
 * LuckPerms presence is detected once when the class initializes, and check uses that flag. For
 * players it defers to LuckPermsHook when LuckPerms is loaded; otherwise it falls back to the
 * vanilla operator level passed by the caller.
 */
package org.beldabex.essentials;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class Permissions {
    public static final String HEAL = "rift_essentials.command.heal";
    public static final String TELEPORT_ASK = "rift_essentials.command.tpa";
    public static final String TELEPORT_ASK_RESPOND = "rift_essentials.command.tpa.respond";
    public static final String BACK = "rift_essentials.command.back";
    public static final String HOME = "rift_essentials.command.home";
    public static final String HOME_SET = "rift_essentials.command.home.set";
    public static final String HOME_DELETE = "rift_essentials.command.home.delete";
    public static final String HOME_LIST = "rift_essentials.command.home.list";
    public static final String WARP = "rift_essentials.command.warp";
    public static final String WARP_MANAGE = "rift_essentials.command.warp.manage";
    public static final String SPAWN = "rift_essentials.command.spawn";
    public static final String HEAL_OTHER = "rift_essentials.command.heal.other";
    public static final String REPAIR = "rift_essentials.command.repair";
    public static final String FEED = "rift_essentials.command.feed";
    public static final String FEED_OTHER = "rift_essentials.command.feed.other";
    public static final String FLY = "rift_essentials.command.fly";
    public static final String FLY_OTHER = "rift_essentials.command.fly.other";
    public static final String GOD = "rift_essentials.command.god";
    public static final String GOD_OTHER = "rift_essentials.command.god.other";
    public static final String MSG = "rift_essentials.command.msg";
    public static final String BROADCAST = "rift_essentials.command.broadcast";
    public static final String TPHERE = "rift_essentials.command.tphere";
    public static final String TPPOS = "rift_essentials.command.tppos";
    public static final String WORKBENCH = "rift_essentials.command.workbench";
    public static final String ENDERCHEST = "rift_essentials.command.enderchest";
    public static final String NICK = "rift_essentials.command.nick";
    public static final String SEEN = "rift_essentials.command.seen";
    public static final String NEAR = "rift_essentials.command.near";
    public static final String AFK = "rift_essentials.command.afk";

    /**
     * Computed once during class initialization and fixed for the rest of the server's life.
     */
    private static final boolean LUCKPERMS_PRESENT = detectLuckPerms();

    private Permissions() {
    }

    /**
     * Looks up the class by name so this class loads without a compile-time LuckPerms dependency;
     * a missing class yields false.
     */
    private static boolean detectLuckPerms() {
        try {
            Class.forName("net.luckperms.api.LuckPermsProvider");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Sources whose entity is not a ServerPlayer, such as the server console, always use
     * hasPermission(opLevel), even with LuckPerms present. When LuckPerms is present, a player's
     * result comes only from the node, and opLevel is not consulted.
     */
    public static boolean check(CommandSourceStack source, String node, int opLevel) {
        if (LUCKPERMS_PRESENT && source.getEntity() instanceof ServerPlayer player) {
            return LuckPermsHook.check(player.getUUID(), node);
        }
        return source.hasPermission(opLevel);
    }
}
