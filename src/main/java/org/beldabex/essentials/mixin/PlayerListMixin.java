/*
 * Hooks the start of PlayerList.remove so that each disconnecting player's last-seen time and
 * current username are written to PlayerDataStore and their AFK flag is cleared.
 */
package org.beldabex.essentials.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.command.AfkCommand;

/**
 * Fires on player disconnect to:
 *  1. Record last-seen timestamp
 *  2. Update the username cache (UUID → current username)
 *  3. Clear AFK state
 */
@Mixin(PlayerList.class)
public class PlayerListMixin {

    /**
     * HEAD runs before the vanilla removal logic, while the player object still holds its server
     * and game profile.
     */
    @Inject(method = "remove(Lnet/minecraft/server/level/ServerPlayer;)V", at = @At("HEAD"))
    private void riftEssentials_onPlayerQuit(ServerPlayer player, CallbackInfo ci) {
        PlayerDataStore store = PlayerDataStore.get(player.server);
        // The time is stored as epoch milliseconds from the system clock.
        store.setLastSeen(player.getUUID(), System.currentTimeMillis());
        store.setPlayerUsername(player.getUUID(), player.getGameProfile().getName());
        // Clearing the flag stops a returning player from rejoining still marked AFK.
        AfkCommand.setAfk(player.getUUID(), false, player.server);
    }
}
