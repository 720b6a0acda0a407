/*
 * Tests the teleport commands: /back, /spawn, warps, tpa requests, /tphere and /tppos. Most tests
 * use TestServer.INSTANT so that teleports finish in the same run. Some set their own warmup,
 * cooldown or timeout values to test timing. Each test checks the result through chat lines and
 * the position that look reports.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TeleportCommandsTest {
    /**
     * INSTANT teleports, plus /back opened to non-ops so that the plain player Alice can use it.
     */
    private static final String OPEN = TestServer.INSTANT + "[back]\nop_only = false\n";

    @Test
    void backReturnsToTheSpotBeforeTheLastTeleport() {
        TestServer server = TestServer.start(OPEN);
        server.run("join Alice");
        // No teleport has happened yet, so there is no saved location.
        assertTrue(server.run("Alice /back").contains("No previous location to return to."));
        server.run("move Alice 7 64 7", "Alice /sethome base", "move Alice -3 80 2 the_end", "Alice /home base");
        String out = server.run("Alice /back", "look Alice");
        // /home saved the end position Alice left from (-3 80 2), and /back returns there.
        assertTrue(out.contains("Teleported to your previous location.") && out.contains("Alice: the_end -3.0 80.0 2.0"), out);
        // /back records its own starting point too, so a second /back goes to the home at 7 64 7.
        assertTrue(server.run("Alice /back", "look Alice").contains("Alice: overworld 7.0 64.0 7.0"));
    }

    @Test
    void spawnTeleportsToTheWorldSpawnFromAnyDimension() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        String out = server.run("join Alice", "move Alice 40 30 40 the_nether", "Alice /spawn", "look Alice");
        // /spawn from the nether lands at the overworld spawn, 0.5 64.0 0.5.
        assertTrue(out.contains("Teleported to spawn.") && out.contains("Alice: overworld 0.5 64.0 0.5"), out);
    }

    @Test
    void setwarpAndDelwarpNeedAnOpAndAValidName() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "op Alice");
        assertTrue(server.run("Bob /setwarp market").contains("Unknown command"));
        // '.' breaks the warp name rule, whose limit is 32 characters against 16 for homes.
        assertTrue(server.run("Alice /setwarp market.square").contains("Warp names must be 1–32 characters"));
        String out = server.run("Alice /setwarp market");
        assertTrue(out.contains("[Alice] [Essentials] Warp 'market' set."), out);
        assertTrue(server.run("Alice /delwarp market").contains("Warp 'market' deleted."));
        assertTrue(server.run("Alice /delwarp market").contains("Warp 'market' does not exist."));
        // The console passes the permission check but has no player, so it gets the source error.
        assertTrue(server.run("/delwarp market").contains("[Server] A player is required to run this command here"));
    }

    @Test
    void warpTeleportsAndWarpsListsThem() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "op Alice");
        assertTrue(server.run("Bob /warps").contains("No warps have been set."));
        server.run("move Alice 100 70 -100 the_nether", "Alice /setwarp fortress", "Alice /setwarp gate");
        // Warps are server-wide: Bob uses the warps Alice made, landing on her exact nether
        // coordinates.
        String out = server.run("Bob /warp fortress", "look Bob", "Bob /warps");
        assertTrue(out.contains("Teleported to warp 'fortress'.") && out.contains("Bob: the_nether 100.0 70.0 -100.0"), out);
        assertTrue(out.contains("Warps: ") && out.contains("fortress") && out.contains("gate"), out);
        assertTrue(server.run("Bob /warp nowhere").contains("Warp 'nowhere' does not exist."));
        // Warp completion filters by the typed prefix, for /warp and /delwarp alike.
        assertEquals("[Bob] Tab: [fortress]", server.run("tab Bob /warp f").trim());
        assertEquals("[Alice] Tab: [gate]", server.run("tab Alice /delwarp g").trim());
    }

    @Test
    void tpaRequestAcceptedTeleportsTheRequester() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "move Bob 30 65 -30");
        String out = server.run("Alice /tpa Bob");
        assertTrue(out.contains("[Alice] [Essentials] Teleport request sent to Bob. It will expire in 60 seconds."), out);
        // The recipient's line shows two clickable options; the test server prints each with its
        // click command in braces.
        assertTrue(out.contains("[Bob] [Essentials] Alice wants to teleport to you.  [Yes]{/tpaaccept Alice}  [No]{/tpadeny Alice}"), out);
        out = server.run("Bob /tpaaccept Alice", "look Alice");
        // Accepting moves the requester (Alice) to the target, not the target to her.
        assertTrue(out.contains("Teleported to Bob.") && out.contains("Alice: overworld 30.0 65.0 -30.0"), out);
        // The request is used up by the accept, so a second accept finds nothing.
        assertTrue(server.run("Bob /tpaaccept Alice").contains("No pending teleport request from Alice."));
    }

    @Test
    void tpaDeniedOrAnsweredByTheWrongPlayerDoesNotTeleport() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "join Carl", "Alice /tpa Bob");
        // Only the addressed player may answer; Carl's accept finds no request.
        assertTrue(server.run("Carl /tpaaccept Alice").contains("No pending teleport request from Alice."));
        String out = server.run("Bob /tpadeny Alice", "look Alice");
        // After the deny Alice is still at the join point 0.5 64.0 0.5.
        assertTrue(out.contains("[Alice] [Essentials] Bob denied your teleport request.") && out.contains("Alice: overworld 0.5 64.0 0.5"), out);
        assertTrue(server.run("Alice /tpa Alice").contains("You cannot teleport to yourself."));
        // An unknown name fails in the player argument parser, before the request logic runs.
        assertTrue(server.run("Alice /tpa Nobody").contains("No player was found"));
    }

    @Test
    void tpaRequestExpiresAndCooldownFollowsATeleport() {
        TestServer server = TestServer.start("[tpa]\ntimeout_seconds = 1\nwarmup_seconds = 0\ncooldown_seconds = 30\n");
        // With a timeout of 1s, waiting 1.2s lets the request expire before Eve answers.
        server.run("join Dina", "join Eve", "Dina /tpa Eve", "wait 1.2");
        assertTrue(server.run("Eve /tpaaccept Dina").contains("That teleport request has expired."));
        server.run("Dina /tpa Eve", "Eve /tpaaccept Dina");
        // The cooldown is charged to the requester once the teleport happens, blocking Dina's next
        // /tpa for 30s.
        assertTrue(server.run("Dina /tpa Eve").contains("You must wait 30s before using this again."));
    }

    @Test
    void tphereBringsThePlayerToTheCaller() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "join Bob", "op Alice", "move Alice 5 70 5 the_end");
        assertTrue(server.run("Bob /tphere Alice").contains("Unknown command"));
        String out = server.run("Alice /tphere Bob", "look Bob");
        assertTrue(out.contains("[Alice] [Essentials] Teleported Bob to you.") && out.contains("[Bob] [Essentials] You were teleported to Alice."), out);
        // /tphere moves Bob to Alice's position, including into her dimension.
        assertTrue(out.contains("Bob: the_end 5.0 70.0 5.0"), out);
    }

    @Test
    void tpposTakesAbsoluteRelativeAndLocalCoordinates() {
        TestServer server = TestServer.start(TestServer.INSTANT);
        server.run("join Alice", "op Alice");
        String out = server.run("Alice /tppos 10 70 -20.25", "look Alice");
        // -20.25 is kept exactly but shown with one decimal, as -20.3, both in the message and in
        // look.
        assertTrue(out.contains("Teleported to 10.0, 70.0, -20.3.") && out.contains("Alice: overworld 10.0 70.0 -20.3"), out);
        // Relative coordinates add to the current position: x 10 + 1 = 11, y 70 - 5 = 65, z
        // unchanged.
        assertTrue(server.run("Alice /tppos ~1 ~-5 ~", "look Alice").contains("Alice: overworld 11.0 65.0 -20.3"));
        // facing south (rotation 0): ^left is +x, ^forward is +z
        assertTrue(server.run("Alice /tppos ^2 ^ ^3", "look Alice").contains("Alice: overworld 13.0 65.0 -17.3"));
        // The coordinate parser rejects a mix of ^ and ~ or absolute values.
        assertTrue(server.run("Alice /tppos ^1 ~ 3").contains("Cannot mix world & local coordinates"));
    }
}
