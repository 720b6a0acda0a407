/*
 * Writes config files, then checks through the game's responses and the loaded EssentialsConfig
 * fields that each setting takes effect. It covers: feature flags and op_only switches, the
 * creation of a default file when none exists, and how the parser deals with malformed lines.
 * TestServer.start and TestServer.writeConfig put the text into the config file, and
 * EssentialsConfig.load then rereads it into the object returned by get.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ConfigTest {
    @Test
    void configFlagsTakeEffect() {
        TestServer server = TestServer.start("""
                [general]
                server_name = "SuperCraft"
                [homes]
                enabled = false
                [warps]
                enabled = false
                [tpa]
                enabled = false
                [spawn]
                op_only = true
                [back]
                op_only = false
                [enderchest]
                enabled = false
                [workbench]
                op_only = false
                [other]
                near_op_only = false
                seen_op_only = false
                """);
        server.run("join Alice", "join Bob", "op Alice");
        // A disabled feature does not register its commands, so even the op Alice gets the generic
        // unknown-command error.
        for (String command : new String[]{"/home", "/sethome", "/delhome x", "/homes", "/warp x", "/warps", "/setwarp x",
                "/tpa Alice", "/enderchest", "/ec"}) {
            assertTrue(server.run("Alice " + command).contains("Unknown command"), command);
        }
        assertTrue(server.run("Bob /spawn").contains("Unknown command"));
        // The chat prefix is built from server_name ("[SuperCraft Essentials]"), and the spawn
        // warmup stays at its default of 5s.
        assertTrue(server.run("Alice /spawn").contains("[Alice] [SuperCraft Essentials] Teleporting in 5s"));
        // With back op_only off, Bob may run /back and reaches the command's own "no location"
        // answer instead of an unknown command.
        assertTrue(server.run("Bob /back").contains("No previous location to return to."));
        assertTrue(server.run("Bob /near").contains("Nearby players (100m): Alice (0m)"));
        assertTrue(server.run("Bob /seen Alice").contains("Alice is currently online."));
        // look Bob reports the menu that is open, which shows that /craft (the workbench alias)
        // ran for a non-op.
        assertTrue(server.run("Bob /craft", "look Bob").contains("menu CraftingMenu"));
    }

    @Test
    void opOnlyOverridesNodesForHomesAndWarps() {
        // With op_only set, the homes and warps commands need op even for players whose nodes
        // would otherwise allow them.
        TestServer server = TestServer.start("[homes]\nop_only = true\n[warps]\nop_only = true\n");
        server.run("join Alice", "join Bob", "op Alice");
        assertTrue(server.run("Bob /sethome").contains("Unknown command"));
        assertTrue(server.run("Bob /warps").contains("Unknown command"));
        assertTrue(server.run("Alice /sethome").contains("Home set!"));
        assertTrue(server.run("Alice /warps").contains("No warps have been set."));
    }

    @Test
    void missingFileIsWrittenWithDefaultsThatReadBack() throws Exception {
        // Without the config folder, load writes the default file and reads it back.
        TestServer.delete(Path.of("config"));
        EssentialsConfig.load();
        String file = Files.readString(Path.of("config", "essential.commands.toml"));
        for (String section : new String[]{"[general]", "[homes]", "[back]", "[tpa]", "[warps]", "[spawn]", "[enderchest]", "[workbench]", "[other]"}) {
            assertTrue(file.contains(section), section);
        }
        // The edit depends on the default file containing exactly "max_homes = 5" and server_name
        // = "". If either text changed, the replace would do nothing and the asserts would fail.
        TestServer.writeConfig(file.replace("max_homes = 5", "max_homes = 7").replace("server_name = \"\"", "server_name = \"Rift\""));
        EssentialsConfig.load();
        EssentialsConfig cfg = EssentialsConfig.get();
        assertEquals(7, cfg.maxHomes);
        assertEquals("Rift", cfg.serverName);
        // These five op_only flags are true by default.
        assertTrue(cfg.backOpOnly && cfg.enderChestOpOnly && cfg.workbenchOpOnly && cfg.nearOpOnly && cfg.seenOpOnly);
        assertEquals(60, cfg.tpaTimeoutSeconds);
        assertEquals(30, cfg.tpaCooldownSeconds);
    }

    @Test
    void parsingKeepsDefaultsForWhatItCannotRead() {
        // The first max_homes sits before any section and is ignored. "lots" and 1.5 are not
        // integers and keep their defaults. "TRUE" is read as true. "[Homes]" does not match
        // "[homes]", so its enabled = false is ignored. The "# ..." tail is stripped and -3 is
        // kept. Of the repeated spawn key the last value (20) wins. The unquoted value is
        // everything after the first '=', giving "a=b".
        TestServer.writeConfig("""
                max_homes = 9
                [homes]
                max_homes = lots
                multiple_homes = yes
                op_only = TRUE
                warmup_seconds = -3   # negative passes through
                cooldown_seconds = 1.5
                [Homes]
                enabled = false
                [spawn]
                cooldown_seconds = 10
                cooldown_seconds = 20
                [general]
                server_name = a=b
                """);
        EssentialsConfig.load();
        EssentialsConfig cfg = EssentialsConfig.get();
        assertEquals(5, cfg.maxHomes);
        assertTrue(cfg.multipleHomes && cfg.homesOpOnly && cfg.homesEnabled);
        assertEquals(-3, cfg.homeWarmupSeconds);
        assertEquals(60, cfg.homeCooldownSeconds);
        assertEquals(20, cfg.spawnCooldownSeconds);
        assertEquals("a=b", cfg.serverName);
        // Any non-empty server name replaces the plain "[Essentials]" prefix.
        assertFalse(Chat.prefix().getString().contains("[Essentials]"));
    }
}
