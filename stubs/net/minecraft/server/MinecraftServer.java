// Stand-in for Minecraft's dedicated server: three levels, the player list, the commands and the
// task queue run on the server thread. Chat that players receive is printed as "[NAME] text", a
// click event's command after its text in braces.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private final PrintStream out;
    private final Commands commands;

    public MinecraftServer(Path worldFolder, PrintStream out) {
        this.out = out;
        levels.put(Level.OVERWORLD, new ServerLevel(Level.OVERWORLD, worldFolder.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(Level.NETHER, worldFolder.resolve("DIM-1/data")));
        levels.put(Level.END, new ServerLevel(Level.END, worldFolder.resolve("DIM1/data")));
        this.commands = new Commands();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }

    /** Runs the task now on the server thread; from any other thread it waits for runAllTasks. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread) task.run();
        else tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
    }

    public void chat(String receiver, Component message) {
        out.println("[" + receiver + "] " + render(message));
    }

    private static String render(Component component) {
        StringBuilder text = new StringBuilder(component.getContents());
        component.getSiblings().forEach(sibling -> text.append(render(sibling)));
        ClickEvent click = component.getStyle().getClickEvent();
        if (click != null) text.append('{').append(click.getValue()).append('}');
        return text.toString();
    }

    /** Disconnects every player, then saves every level's dirty data. */
    public void stop() {
        List.copyOf(playerList.getPlayers()).forEach(playerList::remove);
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
