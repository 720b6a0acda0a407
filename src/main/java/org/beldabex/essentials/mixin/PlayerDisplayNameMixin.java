/*
 * Hooks every return of Player.getDisplayName and rewrites the result for server-side players
 * only. It draws on the nickname kept in PlayerDataStore and the AFK flag kept by AfkCommand, and
 * a player with neither keeps the vanilla value unchanged.
 */
package org.beldabex.essentials.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.beldabex.essentials.PlayerDataStore;
import org.beldabex.essentials.command.AfkCommand;

/**
 * Replaces a server player's display name with their nickname,
 * and prepends "[AFK]" if they are marked AFK.
 */
@Mixin(Player.class)
public class PlayerDisplayNameMixin {

    @Inject(method = "getDisplayName()Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"), cancellable = true)
    private void riftEssentials_applyDisplayName(CallbackInfoReturnable<Component> cir) {
        // Client-side and other non-server player instances keep the vanilla name.
        if (!((Object) this instanceof ServerPlayer player)) return;
        if (player.server == null) return;
        PlayerDataStore store = PlayerDataStore.get(player.server);
        boolean isAfk = AfkCommand.isAfk(player.getUUID());
        String nick = store.getNickname(player.getUUID()).orElse(null);

        // With no nickname and no AFK flag, the value already computed by getDisplayName is left
        // in place.
        if (nick == null && !isAfk) return;

        // A nickname replaces the whole vanilla component, so the vanilla styling and hover
        // details are not kept for nicknamed players.
        Component name = nick != null
                ? Component.literal(nick).withStyle(ChatFormatting.YELLOW)
                : cir.getReturnValue();

        if (isAfk) {
            // For example, an AFK player nicknamed "Bob" shows a gray "[AFK] " followed by a
            // yellow "Bob".
            name = Component.literal("[AFK] ").withStyle(ChatFormatting.GRAY).append(name);
        }
        cir.setReturnValue(name);
    }
}
