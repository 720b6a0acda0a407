/*
 * Gives each test a fresh world and drives it with console lines. start stops the previous server,
 * wipes the world and config folders, loads the mods and writes the optional config before the
 * reload and restart, then keeps the result in current. run and restart share one output buffer
 * and clear it, so run returns only what its own lines printed.
 */
package org.beldabex.essentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.dedicated.ServerConsole;
import net.neoforged.fml.ModLoader;

/**
 * The mod as its loader joins it: constructed by the stand-in loader, then driven through the
 * stand-in server console in the test's working directory, line by line.
 */
final class TestServer {
    /** No warmups or cooldowns, so teleports happen at once. */
    static final String INSTANT = """
            [homes]
            warmup_seconds = 0
            cooldown_seconds = 0
            [back]
            warmup_seconds = 0
            cooldown_seconds = 0
            [tpa]
            warmup_seconds = 0
            cooldown_seconds = 0
            [warps]
            warmup_seconds = 0
            cooldown_seconds = 0
            [spawn]
            warmup_seconds = 0
            cooldown_seconds = 0
            """;

    /** The server last started, stopped when the next one starts, as a game is shut down before the next. */
    private static TestServer current;

    /**
     * Shared by the first console and by each one that restart builds, so run always reads the
     * output of whichever console is current.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ServerConsole console;

    private TestServer() {
        ModLoader.loadMods();
        console = new ServerConsole(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** A new world with this config file (none when null), read by /essentials reload and in force from a restart. */
    static TestServer start(String config) {
        // The old server is stopped first, since stopping saves its data and would write the world
        // folder back after the delete.
        if (current != null) current.run("stop");
        delete(Path.of("world"));
        // The config folder goes too, so a null config leaves no file behind from an earlier test.
        delete(Path.of("config"));
        TestServer server = new TestServer();
        if (config != null) writeConfig(config);
        server.run("/essentials reload");
        server.restart();
        current = server;
        return server;
    }

    static void writeConfig(String config) {
        try {
            Files.createDirectories(Path.of("config"));
            // Overwrites any file already there, so a later call replaces the config that start
            // wrote.
            Files.writeString(Path.of("config", "essential.commands.toml"), config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the console lines; returns what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) console.line(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** Stops the server, which saves its data, and starts it again in the same folder. */
    void restart() {
        console.line("stop");
        console = new ServerConsole(new PrintStream(output, true, StandardCharsets.UTF_8));
        // Cleared after the new console is built, so nothing printed by the stop or by the new
        // start reaches the next run.
        output.reset();
    }

    static void delete(Path path) {
        // A missing folder is skipped, because Files.walk would throw NoSuchFileException on it.
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse order puts each path before its parent, for example world/region/r.mca
            // before world/region before world, so every folder is already empty when its turn
            // comes.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
