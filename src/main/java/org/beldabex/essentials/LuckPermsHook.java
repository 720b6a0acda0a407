/*
 * Checks one permission node for a player UUID through the LuckPerms API. It reads the already
 * cached permission data of the user, so it never triggers a user load of its own.
 */
package org.beldabex.essentials;

import java.util.UUID;

import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

/**
 * Asks LuckPerms for a node. Only loaded when Permissions has found LuckPerms on the class path.
 */
final class LuckPermsHook {
    private LuckPermsHook() {}

    /** The node's value in the loaded user's cached permission data; a user LuckPerms has not loaded holds no node. */
    static boolean check(UUID player, String node) {
        User user = LuckPermsProvider.get().getUserManager().getUser(player);
        // asBoolean turns an undefined node into false, so a player passes only when the node is
        // explicitly set true.
        return user != null && user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
    }
}
