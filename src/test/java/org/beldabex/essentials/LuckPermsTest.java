/*
 * In this run the LuckPerms node for each command decides what a player may use, and op status
 * grants nothing. The lp script line sets a node for a player, and the next command already uses
 * it.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Run in its own JVM with LuckPerms' API on the class path: nodes decide for players. */
class LuckPermsTest {
    @Test
    void nodesAloneDecideForPlayers() {
        TestServer server = TestServer.start(null);
        // Bob is made op only to show that op does not unlock /heal while LuckPerms decides.
        server.run("join Alice", "join Bob", "op Bob", "set Alice health 5");
        assertTrue(server.run("Alice /heal").contains("[Alice] Unknown command"));
        assertFalse(server.run("Alice /essentials 1", "Alice /essentials 2", "Alice /essentials 3").contains("/heal"));
        server.run("lp Alice rift_essentials.command.heal true");
        String out = server.run("Alice /heal", "look Alice");
        assertTrue(out.contains("You have been healed!") && out.contains("health 20.0"), out);
        assertTrue(server.run("Alice /essentials 1", "Alice /essentials 2").contains("/heal [player]"));
        // The granted node covers healing oneself only; healing another player needs more than
        // that, so the target argument is rejected.
        assertTrue(server.run("Alice /heal Bob").contains("[Alice] Incorrect argument for command"));
        assertTrue(server.run("Bob /heal").contains("[Bob] Unknown command"));
        // An explicit false node removes even /home, which players have by default.
        assertTrue(server.run("lp Bob rift_essentials.command.home false", "Bob /home").contains("[Bob] Unknown command"));
        // The console is not subject to nodes and may still heal Bob.
        assertTrue(server.run("/heal Bob").contains("[Bob] [Essentials] You have been healed by Server."));
        server.run("lp Alice rift_essentials.command.heal false");
        assertTrue(server.run("Alice /heal").contains("[Alice] Unknown command"));
    }
}
