/*
 * Drives an in-process TestServer with scripted lines to check the social commands: private
 * messages and replies, broadcasts, AFK status, /near, /seen and nicknames. Each run returns the
 * captured output, in which every line is prefixed by its recipient, such as "[Bob]", and console
 * commands carry no name prefix. Each test starts its own server, so no state leaks between tests.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatCommandsTest {
    @Test
    void msgAndTellReachTheTargetAndRAnswersTheLastSender() {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob");
        String out = server.run("Alice /msg Bob hello there");
        // The sender's copy names the recipient ("me -> Bob") and the recipient's copy names the
        // sender ("Alice -> me"), so both directions are asserted from one output.
        assertTrue(out.contains("[Alice] [me -> Bob] hello there") && out.contains("[Bob] [Alice -> me] hello there"), out);
        // Bob's /r goes to Alice because she messaged him last, and /tell behaves as an alias of
        // /msg.
        out = server.run("Bob /r hi back", "Alice /tell Bob again");
        assertTrue(out.contains("[Alice] [Bob -> me] hi back") && out.contains("[Bob] [Alice -> me] again"), out);
        assertTrue(server.run("Alice /msg Alice me").contains("You cannot message yourself."));
    }

    @Test
    void rWithNobodyToAnswerOrWithTheSenderGoneFails() {
        TestServer server = TestServer.start(null);
        server.run("join Fay", "join Gus");
        // Fay has received nothing yet, so she has no reply target.
        assertTrue(server.run("Fay /r anyone?").contains("No one to reply to."));
        // Gus becomes Fay's reply target and then leaves, so the reply target is still remembered
        // but the online check fails when she replies.
        server.run("Gus /msg Fay ping", "leave Gus");
        assertTrue(server.run("Fay /r pong").contains("That player is no longer online."));
    }

    @Test
    void broadcastReachesEveryPlayerFromAnOpOrTheConsole() {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob", "op Alice");
        // The first line is sent by the op Alice, and the second comes from the console with the
        // /bc alias; each broadcast reaches every player.
        String out = server.run("Alice /broadcast Restart soon", "/bc Back up");
        assertTrue(out.contains("[Bob] [Broadcast] Restart soon") && out.contains("[Alice] [Broadcast] Back up"), out);
        // A player without permission gets the generic unknown-command error, so the command is
        // hidden from Bob rather than refused with a message.
        assertTrue(server.run("Bob /bc hi").contains("Unknown command"));
    }

    @Test
    void afkIsBroadcastShownInTheDisplayNameAndClearedOnLeaving() {
        TestServer server = TestServer.start(null);
        server.run("join Hal", "join Ida", "op Ida");
        // The AFK notice goes to every player, not only the one toggling.
        assertTrue(server.run("Hal /afk").contains("[Ida] [AFK] Hal is now AFK."));
        // The [AFK] tag becomes part of Hal's display name, which /near prints; both players stand
        // at the join point, so the distance is 0m.
        assertTrue(server.run("Ida /near").contains("Nearby players (100m): [AFK] Hal (0m)"));
        assertTrue(server.run("Hal /afk").contains("[Ida] Hal is no longer AFK."));
        // AFK is turned on again before Hal leaves, so the assertion that follows shows that
        // leaving clears the state and a rejoin starts without the tag.
        server.run("Hal /afk", "leave Hal", "join Hal");
        assertTrue(server.run("Ida /near").contains("(100m): Hal (0m)"));
    }

    @Test
    void nearListsOtherPlayersInRangeNearestFirst() {
        TestServer server = TestServer.start(null);
        // Players join at 0.5 64 0.5. Bob is at distance sqrt(29.5² + 0.5²) ≈ 29.5 and Carl at
        // sqrt(0.5² + 12.4²) ≈ 12.4. Dan is 500 away, past the default radius of 100. Eve is close
        // but in the nether, so only players in the same dimension count.
        server.run("join Alice", "join Bob", "join Carl", "join Dan", "join Eve", "op Alice",
                "move Bob 30 64 0", "move Carl 0 64 12.9", "move Dan 500 64 0", "move Eve 1 64 1 the_nether");
        // Distances are cut down to whole metres (12.4 → 12, 29.5 → 29), and the list is sorted
        // nearest first.
        assertTrue(server.run("Alice /near").contains("Nearby players (100m): Carl (12m), Bob (29m)"));
        // With a radius of 10, Carl at 12.4 is out of range and the list is empty.
        assertTrue(server.run("Alice /near 10").contains("No players within 10 blocks."));
        // The radius argument has a minimum of 1, so the Brigadier integer parser rejects 0 before
        // the command runs.
        assertTrue(server.run("Alice /near 0").contains("Integer must not be less than 1, found 0"));
        assertTrue(server.run("Bob /near").contains("Unknown command"));
    }

    @Test
    void seenTellsOnlineLastSeenOrNeverJoined() {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob", "op Alice");
        // The lookup ignores case ("bob") and answers with the stored spelling "Bob".
        assertTrue(server.run("Alice /seen bob").contains("Bob is currently online."));
        server.run("leave Bob");
        // Checks the exact wording produced for a player who left moments before.
        assertTrue(server.run("Alice /seen Bob").contains("Bob was last seen just now ago."));
        assertTrue(server.run("Alice /seen Zed").contains("Player 'Zed' has never joined this server."));
    }

    @Test
    void nickReplacesTheDisplayNameUntilTurnedOff() {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob", "op Alice");
        assertTrue(server.run("Alice /nick Ally").contains("Nickname set to Ally."));
        assertTrue(server.run("Bob /msg Alice hi").contains("[Bob] [me -> Ally] hi"));
        assertTrue(server.run("Alice /nick off").contains("Nickname cleared."));
        assertTrue(server.run("Bob /msg Alice hi").contains("[Bob] [me -> Alice] hi"));
        // The name is 33 characters, one over the limit of 32.
        assertTrue(server.run("Alice /nick abcdefghijklmnopqrstuvwxyz0123456").contains("Nickname must be 32 characters or fewer."));
        assertTrue(server.run("Bob /nick Bobby").contains("Unknown command"));
        // Bob's refused /nick did not change his display name.
        assertFalse(server.run("Bob /msg Alice hi").contains("Bobby"));
    }
}
