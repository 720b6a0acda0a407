// Stand-in for Minecraft's ServerPlayer: a connected player; what it is sent goes to its chat.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        moveTo(x, y, z, yRot, xRot);
    }

    public void sendSystemMessage(Component message) {
        server.chat(getGameProfile().getName(), message);
    }

    public OptionalInt openMenu(SimpleMenuProvider provider) {
        // Unlike Minecraft, an open menu is not closed first, and a null menu still yields an id.
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        return OptionalInt.of(containerCounter);
    }

    public CommandSourceStack createCommandSourceStack() {
        int level = server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
        return new CommandSourceStack(server, this, level, getGameProfile().getName());
    }
}
