// Stand-in for the dedicated server's console and its players' clients: reads lines, one action each.
//   join NAME | leave NAME | op NAME
//   NAME /COMMAND ...            the player types a command
//   /COMMAND ...                 the console types it (op level 4, no entity)
//   tab NAME /PARTIAL            the suggestions the player's Tab would show
//   move NAME X Y Z [DIMENSION]  the player walks there (overworld, the_nether, the_end)
//   set NAME health|food|saturation N | set NAME effect ID | set NAME hand ITEM [DAMAGE]
//   look NAME                    the player's state
//   wait SECONDS                 time passes; the server runs its queued tasks
//   lp NAME NODE true|false      (with LuckPerms only) sets a node
//   stop                         (or end of input) saves the world's data and exits
// World data goes to world/ under the working directory.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.luckperms.plugin.LuckPermsPlugin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.registries.Registries;

public class ServerConsole {
    /** LuckPerms is installed when its API is on the class path. */
    public static final boolean LUCKPERMS = isPresent("net.luckperms.api.LuckPermsProvider");

    private final PrintStream out;
    private final MinecraftServer server;

    public ServerConsole(PrintStream out) {
        this.out = out;
        this.server = new MinecraftServer(Path.of("world"), out);
        if (LUCKPERMS) LuckPermsPlugin.enable(server);
    }

    private static boolean isPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Runs lines until stop or the end of input, then saves. */
    public void run(BufferedReader in) throws IOException {
        for (String line; (line = in.readLine()) != null; ) {
            if (!line(line)) return;
        }
        server.stop();
    }

    /** Runs one line; false once the server has stopped. */
    public boolean line(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            if (line.isBlank() || w[0].startsWith("#")) return true;
            if (w[0].startsWith("/")) {
                server.getCommands().performPrefixedCommand(new CommandSourceStack(server, null, 4, "Server"), line.trim());
            } else if (w.length > 1 && w[1].startsWith("/")) {
                server.getCommands().performPrefixedCommand(player(w[0]).createCommandSourceStack(),
                        line.substring(line.indexOf('/')).trim());
            } else {
                switch (w[0]) {
                    case "join" -> join(w[1]);
                    case "leave" -> server.getPlayerList().remove(player(w[1]));
                    case "op" -> {
                        server.getPlayerList().op(profile(w[1]));
                        out.println("[Server] Made " + w[1] + " a server operator");
                    }
                    case "tab" -> {
                        ServerPlayer player = player(w[1]);
                        String partial = line.substring(line.indexOf('/') + 1);
                        out.println("[" + w[1] + "] Tab: " + server.getCommands().getDispatcher()
                                .getCompletionSuggestions(partial, player.createCommandSourceStack()).join().getList());
                    }
                    case "move" -> {
                        ServerPlayer player = player(w[1]);
                        ServerLevel level = w.length > 5 ? level(w[5]) : player.serverLevel();
                        player.teleportTo(level, Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                                Double.parseDouble(w[4]), player.getYRot(), player.getXRot());
                    }
                    case "set" -> set(player(w[1]), w);
                    case "look" -> look(player(w[1]));
                    case "wait" -> waitFor(Double.parseDouble(w[1]));
                    case "lp" -> {
                        if (!LUCKPERMS) throw new IllegalArgumentException("LuckPerms is not installed");
                        LuckPermsPlugin.setPermission(profile(w[1]).getId(), w[2], Boolean.parseBoolean(w[3]));
                        out.println("[Server] Set " + w[2] + " to " + Boolean.parseBoolean(w[3]) + " for " + w[1]);
                    }
                    case "stop" -> {
                        server.stop();
                        return false;
                    }
                    default -> throw new IllegalArgumentException("Unknown console line: " + line);
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException | CommandSyntaxException e) {
            out.println("Console error: " + e.getMessage());
        }
        server.runAllTasks();
        return true;
    }

    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, profile(name));
        player.moveTo(overworld.getSharedSpawnPos().getX() + 0.5, overworld.getSharedSpawnPos().getY(),
                overworld.getSharedSpawnPos().getZ() + 0.5, overworld.getSharedSpawnAngle(), 0);
        server.getPlayerList().placeNewPlayer(player);
    }

    /** The online player's profile, or an offline-mode one made from the name. */
    private GameProfile profile(String name) {
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) return online.getGameProfile();
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private ServerLevel level(String name) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(name)));
        if (level == null) throw new IllegalArgumentException("Unknown dimension " + name);
        return level;
    }

    private void set(ServerPlayer player, String[] w) {
        switch (w[2]) {
            case "health" -> player.setHealth(Float.parseFloat(w[3]));
            case "food" -> player.getFoodData().setFoodLevel(Integer.parseInt(w[3]));
            case "saturation" -> player.getFoodData().setSaturation(Float.parseFloat(w[3]));
            case "effect" -> player.addEffect(w[3]);
            case "hand" -> {
                ItemStack stack = w[3].equals("air") ? ItemStack.EMPTY : new ItemStack(Item.byName(w[3]));
                if (w.length > 4) stack.setDamageValue(Integer.parseInt(w[4]));
                player.setMainHandItem(stack);
            }
            default -> throw new IllegalArgumentException("Unknown property " + w[2]);
        }
    }

    private void look(ServerPlayer p) {
        ItemStack hand = p.getMainHandItem();
        String menu = p.containerMenu == null ? "none" : p.containerMenu.getClass().getSimpleName()
                + (p.containerMenu instanceof ChestMenu chest ? "(" + chest.getRowCount() + " rows"
                + (chest.getContainer() == p.getEnderChestInventory() ? ", own ender chest)" : ")") : "");
        out.println(String.format(Locale.ROOT,
                "%s: %s %.1f %.1f %.1f rot %.1f %.1f health %.1f food %d saturation %.1f mayfly %s flying %s"
                        + " invulnerable %s effects %s hand %s damage %d menu %s",
                p.getGameProfile().getName(), p.serverLevel().dimension().location().getPath(),
                p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot(), p.getHealth(),
                p.getFoodData().getFoodLevel(), p.getFoodData().getSaturationLevel(),
                p.getAbilities().mayfly, p.getAbilities().flying, p.getAbilities().invulnerable,
                p.getActiveEffects(), hand.isEmpty() ? "air" : hand.getItem().getId(), hand.getDamageValue(), menu));
    }

    private void waitFor(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1_000_000_000L);
        for (long left = end - System.nanoTime(); left > 0; left = end - System.nanoTime()) {
            server.runAllTasks();
            try {
                Thread.sleep(Math.max(1, Math.min(20, left / 1_000_000)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
