/*
 * Launches the server as a separate Java process in a scratch folder, feeds it script lines on
 * standard input and checks the output. It then starts a second process in the same folder to
 * confirm that config and data files persist between runs. start blocks until the process exits
 * and returns everything it printed.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The server started as run.sh starts it: plain java with the mixin agent, lines on standard input. */
class StartTest {
    /**
     * Working directory for both runs; the test deletes it first so that every run starts empty.
     */
    private static final Path FOLDER = Path.of("start-test");

    private static String start(String input) throws Exception {
        // The java binary of the running JVM, with the test class path and the agent jar named by
        // the agent.jar system property. Error output is passed through to the test's own stderr.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-javaagent:" + System.getProperty("agent.jar"), "-Dorg.slf4j.simpleLogger.defaultLogLevel=warn",
                "-cp", System.getProperty("java.class.path"), "net.neoforged.fml.ModLoader")
                .directory(FOLDER.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the script, so the server can finish and exit after the last line.
        process.getOutputStream().close();
        // Reading all of the output before waitFor keeps a full output pipe from blocking the
        // child process.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    @Test
    void serverStartsWithTheModAndKeepsItsDataAcrossARestart() throws Exception {
        TestServer.delete(FOLDER);
        Files.createDirectories(FOLDER);
        // "wait 6" outlasts the default 5s warmup. Alice set her home at the join point and then
        // moved, so the teleport takes her back to 0.5 64.0 0.5.
        String out = start("join Alice\nop Alice\nAlice /sethome base\nmove Alice 10 64 10\nAlice /home base\nwait 6\n"
                + "look Alice\nAlice /nick Ally\njoin Bob\nleave Bob\n");
        assertTrue(out.contains("[Alice] [Essentials] Home 'base' set!\n[Alice] [Essentials] Teleporting in 5s — don't move!\n"
                + "[Alice] [Essentials] Teleported to your home 'base'.\nAlice: overworld 0.5 64.0 0.5"), out);
        assertTrue(Files.readString(FOLDER.resolve(Path.of("config", "essential.commands.toml"))).contains("[homes]"));
        // The saved player data lands in the world data folder, which is what the second run
        // reads.
        assertTrue(new File(FOLDER.toFile(), "world/data/rift_essentials.dat").isFile());

        // Bob's last-seen time, Alice's nickname and her home all come from the first process.
        out = start("join Alice\nop Alice\nAlice /seen Bob\njoin Bob\nBob /msg Alice hi\nAlice /homes\n");
        assertTrue(out.contains("[Bob] [me -> Ally] hi") && out.contains("Your homes: base"), out);
        assertTrue(out.contains("Bob was last seen just now ago."), out);
    }
}
