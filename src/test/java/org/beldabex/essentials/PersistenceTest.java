/*
 * Sets per-player and server-wide data, restarts the TestServer and checks that the data is still
 * there. It covers homes, warps, the nickname, the /back location and the last-seen time of a
 * player who left.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    @Test
    void playerDataSurvivesARestart() {
        TestServer server = TestServer.start(TestServer.INSTANT + "[back]\nop_only = false\n");
        server.run("join Alice", "join Bob", "op Alice", "move Alice 12 70 -8.5 the_nether", "Alice /sethome base",
                "Alice /setwarp fort", "Alice /nick Ally", "Alice /spawn", "move Alice 1 64 1", "leave Bob");
        server.restart();
        server.run("join Alice", "op Alice", "join Carl");
        // Carl joins only after the restart, so his online status must not come from saved data.
        String out = server.run("Alice /homes", "Alice /warps", "Carl /msg Alice hi", "Alice /seen Bob", "Alice /seen Carl");
        assertTrue(out.contains("Your homes: base") && out.contains("Warps: fort") && out.contains("[me -> Ally] hi"), out);
        assertTrue(out.contains("Bob was last seen just now ago.") && out.contains("Carl is currently online."), out);
        // The /back location saved before the restart still takes her to the nether spot.
        assertTrue(server.run("Alice /back", "look Alice").contains("Alice: the_nether 12.0 70.0 -8.5"));
        assertTrue(server.run("Alice /home base", "Alice /warp fort", "look Alice").contains("Alice: the_nether 12.0 70.0 -8.5"));
    }
}
