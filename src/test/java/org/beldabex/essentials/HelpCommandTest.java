/*
 * Tests the paged /essentials help list and the /essentials reload subcommand. Help entries are
 * filtered by what the caller may run, so ops see more pages than other players. Reload rereads
 * the config file and recreates it with defaults when it is missing.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import architectury_inject_rift_essentials_common_3e54571d529b480f8a74b98f37e2e575_e7d7a41ac044aaadbc498d4378fc92701eddc8225412875ccd15a0f7318b766fessentialscommon100devjar.PlatformMethods;

class HelpCommandTest {
    @Test
    void helpPagesListOnlyWhatTheCallerMayUse() {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob", "op Alice");
        String out = server.run("Bob /essentials");
        // A non-op sees three pages. Each page ends with a hint pointing to the next page, except
        // the last one.
        assertTrue(out.contains("[Bob] --- Essentials Help (page 1/3) ---") && out.contains("[Bob] /home [name] — Teleport to your home"), out);
        assertTrue(out.contains("Type /essentials 2 for more."), out);
        out = server.run("Bob /essentials 3");
        assertTrue(out.contains("(page 3/3)") && out.contains("/workbench") && !out.contains("for more"), out);
        // Op-only commands such as /heal appear on none of a non-op's pages.
        assertFalse(server.run("Bob /essentials 1", "Bob /essentials 2", "Bob /essentials 3").contains("/heal"));
        out = server.run("Alice /essentials 9");
        // A page number past the end is clamped to the last page, and ops have a fourth page,
        // which lists the reload entry.
        assertTrue(out.contains("(page 4/4)") && out.contains("/essentials reload — Reload the configuration file"), out);
        assertTrue(server.run("Alice /essentials 3").contains("/heal [player] — Restore health and clear effects"));
        assertTrue(server.run("Bob /essentials 0").contains("Integer must not be less than 1, found 0"));
    }

    @Test
    void reloadRereadsTheConfigForOpsOnly() throws Exception {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob", "op Alice");
        TestServer.writeConfig("[general]\nserver_name = \"SuperCraft\"\n");
        // A non-op's reload is refused, so no confirmation appears.
        assertFalse(server.run("Bob /essentials reload").contains("reloaded"));
        assertTrue(server.run("Alice /homes").contains("[Alice] [Essentials] You have no homes set."));
        assertTrue(server.run("Alice /essentials reload").contains("[Alice] [SuperCraft Essentials] Configuration reloaded."));
        assertTrue(server.run("Alice /homes").contains("[SuperCraft Essentials] You have no homes set."));
        Files.delete(Path.of("config", "essential.commands.toml"));
        // The console may reload too. With the file deleted, the prefix falls back to the default
        // and the file is written again with default values.
        assertTrue(server.run("/essentials reload").contains("[Server] [Essentials] Configuration reloaded."));
        assertTrue(Files.readString(Path.of("config", "essential.commands.toml")).contains("max_homes = 5"));
    }

    @Test
    void platformIsNeoForge() {
        // PlatformMethods reports the loader the test build targets.
        assertEquals("neoforge", PlatformMethods.getCurrentTarget());
    }
}
