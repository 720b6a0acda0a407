/*
 * Checks the permission fallback without LuckPerms: ops may run op-only commands such as /heal,
 * the console may run them for a target, and other players keep only the defaults.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Without LuckPerms on the class path, op levels decide. */
class PermissionsTest {
    @Test
    void opLevelsDecideForPlayersAndTheConsole() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "op Alice", "set Alice health 5", "set Bob health 5");
        assertTrue(server.run("Bob /heal").contains("[Bob] Unknown command"));
        // The targeted form is hidden from non-ops as well.
        assertTrue(server.run("Bob /heal Alice").contains("[Bob] Unknown command"));
        assertTrue(server.run("Alice /heal").contains("You have been healed!"));
        assertTrue(server.run("/heal Bob").contains("[Bob] [Essentials] You have been healed by Server."));
        // Non-ops keep the everyday commands; all three run, and the message reaching Alice shows
        // the chain got through.
        assertTrue(server.run("Bob /sethome", "Bob /msg Alice hi", "Bob /afk").contains("[Alice] [Bob -> me] hi"));
        // /back is op-only by default, so Bob gets the unknown-command error.
        assertTrue(server.run("Bob /back").contains("[Bob] Unknown command"));
    }
}
