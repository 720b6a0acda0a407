/*
 * Covers the home commands: setting, using, deleting and listing homes, tab completion, name
 * rules, the per-player limit and single-home mode. Warmup and cooldown come from the [homes]
 * config. Tests that pass TestServer.INSTANT get teleports that finish inside the same run, with
 * no wait step. A warmup schedules the teleport, which is cancelled if the player moves before it
 * ends.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HomeCommandTest {
    @Test
    void sethomeSavesWherePlayerStands() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        assertTrue(server.run("join Alice", "move Alice 10 70 -5", "Alice /sethome base")
                .contains("[Alice] [Essentials] Home 'base' set!"));
        String out = server.run("move Alice 0 64 0", "Alice /home base", "look Alice");
        // The teleport restores the saved coordinates exactly (10.0 70.0 -5.0), with no centring
        // on a block.
        assertTrue(out.contains("Alice: overworld 10.0 70.0 -5.0"), out);
    }

    @Test
    void homeTeleportsAfterWarmupUnlessPlayerMoves() {
        // The one-second warmup is shorter than the later "wait 1.5", and a cooldown of 0 allows
        // the second /home in the same test.
        TestServer server = TestServer.start("[homes]\nwarmup_seconds = 1\ncooldown_seconds = 0\n");
        server.run("join Alice", "move Alice 10 64 10 the_nether", "Alice /sethome base", "move Alice 0 64 0 overworld");
        String out = server.run("Alice /home base", "look Alice");
        assertTrue(out.contains("Teleporting in 1s — don't move!"), out);
        // Right after the command the player has not moved yet, because the teleport waits for the
        // warmup.
        assertTrue(out.contains("Alice: overworld 0.0 64.0 0.0"), out);
        out = server.run("wait 1.5", "look Alice");
        // The home was saved in the nether, so the teleport also changes dimension.
        assertTrue(out.contains("Teleported to your home 'base'.") && out.contains("Alice: the_nether 10.0 64.0 10.0"), out);

        out = server.run("Alice /home base", "move Alice 20 64 20", "wait 1.5", "look Alice");
        // Moving to 20 64 20 during the warmup cancels the teleport, and Alice stays where she
        // moved.
        assertTrue(out.contains("Teleport cancelled — you moved!") && out.contains("Alice: the_nether 20.0 64.0 20.0"), out);
    }

    @Test
    void homeCooldownStartsAtTeleport() {
        TestServer server = TestServer.start("[homes]\nwarmup_seconds = 0\ncooldown_seconds = 60\n");
        server.run("join Cora", "Cora /sethome base");
        assertTrue(server.run("Cora /home base").contains("Teleported to your home 'base'."));
        // With no warmup the cooldown starts at once, so the very next use reports the full 60s.
        assertTrue(server.run("Cora /home base").contains("You must wait 60s before using this again."));
    }

    @Test
    void homeWithoutSuchHomeFails() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        assertTrue(server.run("join Alice", "Alice /home").contains("You have no home set. Use /sethome to set one."));
        assertTrue(server.run("Alice /home attic").contains("You have no home 'attic' set."));
    }

    @Test
    void delhomeRemovesOnlyAnExistingHome() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "Alice /sethome base");
        assertTrue(server.run("Alice /delhome base").contains("Home 'base' deleted."));
        assertTrue(server.run("Alice /delhome base").contains("You have no home 'base' to delete."));
        assertTrue(server.run("Alice /home base").contains("You have no home 'base' set."));
    }

    @Test
    void homesListsTheCallersHomes() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        assertTrue(server.run("join Alice", "join Bob", "Alice /homes").contains("You have no homes set."));
        String out = server.run("Alice /sethome base", "Alice /sethome mine", "Bob /sethome shack", "Alice /homes");
        assertTrue(out.contains("[Alice] [Essentials] Your homes: ") && out.contains("base") && out.contains("mine"), out);
        // Bob's home must not show up in Alice's comma-separated list.
        assertFalse(out.contains("shack, "), out);
    }

    @Test
    void tabSuggestsOwnHomeNamesThatMatch() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "Alice /sethome base", "Alice /sethome beach", "Alice /sethome mine", "Bob /sethome bunker");
        assertEquals("[Alice] Tab: [base, beach]", sorted(server.run("tab Alice /home b")));
        assertEquals("[Alice] Tab: [base, beach]", sorted(server.run("tab Alice /delhome B")));
        // An empty prefix offers every home the caller owns.
        assertEquals("[Bob] Tab: [bunker]", server.run("tab Bob /home ").trim());
    }

    /**
     * The two suggestions may come in either order; this swaps only that one pair, not a general
     * sort.
     */
    private static String sorted(String line) {
        return line.trim().replace("[beach, base]", "[base, beach]");
    }

    @Test
    void homeNamesFollowTheNameRules() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice");
        // "my.home" passes the argument parser but fails the home name rule, so it gets the rule's
        // own message.
        assertTrue(server.run("Alice /sethome my.home").contains("Home names must be 1–16 characters"));
        // 17 characters, one over the limit of 16.
        assertTrue(server.run("Alice /sethome abcdefghijklmnopq").contains("Home names must be 1–16 characters"));
        // '@' is rejected by the argument parser itself, before the command code runs.
        assertTrue(server.run("Alice /sethome b@se").contains("Incorrect argument for command"));
        // Exactly 16 characters using letters, digits, '_' and '-', which is accepted.
        assertTrue(server.run("Alice /sethome Abc_-16charsname").contains("Home 'Abc_-16charsname' set!"));
    }

    @Test
    void homeLimitAllowsOverwritingButNoNewHome() {
        TestServer server = TestServer.start(TestServer.INSTANT + "[homes]\nmax_homes = 2\n");
        server.run("join Alice", "Alice /sethome a", "Alice /sethome b");
        // With two homes, a third new name is refused at the limit.
        assertTrue(server.run("Alice /sethome c").contains("You already have the maximum of 2 homes."));
        // Saving over the existing 'a' is allowed at the limit, and the new position replaces the
        // old one.
        String out = server.run("move Alice 5 64 5", "Alice /sethome a", "move Alice 0 64 0", "Alice /home a", "look Alice");
        assertTrue(out.contains("Home 'a' set!") && out.contains("Alice: overworld 5.0 64.0 5.0"), out);
    }

    @Test
    void singleHomeModeTakesNoNameAndHasNoList() {
        // With multiple_homes off, /sethome takes no name argument and /homes is not registered.
        TestServer server = TestServer.start(TestServer.INSTANT + "[homes]\nmultiple_homes = false\n");
        server.run("join Alice");
        assertTrue(server.run("Alice /sethome").contains("Home set!"));
        assertTrue(server.run("Alice /sethome other").contains("Incorrect argument for command"));
        assertTrue(server.run("Alice /homes").contains("Unknown command"));
        assertTrue(server.run("Alice /home").contains("Teleported to your home."));
    }
}
