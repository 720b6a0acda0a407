/*
 * Tests the op utility commands on the player: heal, feed, fly, god, repair, workbench and
 * enderchest. It uses the TestServer script lines set and look to prepare a player and read its
 * state back. withOp starts each server with Alice as op and Bob as a plain player.
 */
package org.beldabex.essentials;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayerCommandsTest {
    private static TestServer withOp() {
        TestServer server = TestServer.start(null);
        server.run("join Alice", "join Bob", "op Alice");
        return server;
    }

    @Test
    void healRestoresHealthAndFoodAndClearsEffects() {
        TestServer server = withOp();
        server.run("set Alice health 3", "set Alice food 4", "set Alice effect poison");
        String out = server.run("Alice /heal", "look Alice");
        assertTrue(out.contains("You have been healed!"), out);
        // Healing resets health, food and saturation to 20, and clears all effects.
        assertTrue(out.contains("health 20.0 food 20 saturation 20.0") && out.contains("effects []"), out);

        out = server.run("set Bob health 1", "/heal Bob", "look Bob");
        // Console feedback goes to the console, and the op Alice also receives a bracketed copy
        // tagged with "Server".
        assertTrue(out.contains("[Server] [Essentials] Healed Bob.") && out.contains("[Alice] [Server: [Essentials] Healed Bob.]"), out);
        // Bob is still at the join point 0.5 64.0 0.5 facing 0 0, and his health is back to 20.
        assertTrue(out.contains("[Bob] [Essentials] You have been healed by Server.") && out.contains("Bob: overworld 0.5 64.0 0.5 rot 0.0 0.0 health 20.0"), out);
        assertTrue(server.run("Bob /heal").contains("Unknown command"));
        // Without a target the console has no player to heal, so the command source check fails.
        assertTrue(server.run("/heal").contains("A player is required to run this command here"));
    }

    @Test
    void feedFillsFoodAndSaturation() {
        TestServer server = withOp();
        String out = server.run("set Alice food 2", "set Alice saturation 0", "Alice /feed", "look Alice");
        assertTrue(out.contains("You have been fed!") && out.contains("food 20 saturation 20.0"), out);
        out = server.run("set Bob food 5", "Alice /feed Bob", "look Bob");
        // The target is told who fed them.
        assertTrue(out.contains("[Bob] [Essentials] You have been fed by Alice.") && out.contains("food 20 saturation 20.0"), out);
    }

    @Test
    void flyTogglesFlightAndLandsThePlayerWhenTurnedOff() {
        TestServer server = withOp();
        String out = server.run("Alice /fly", "look Alice");
        assertTrue(out.contains("Flight enabled.") && out.contains("mayfly true"), out);
        out = server.run("Alice /fly", "look Alice");
        // Turning flight off also clears the active flying flag, so the player lands.
        assertTrue(out.contains("Flight disabled.") && out.contains("mayfly false flying false"), out);
        out = server.run("Alice /fly Bob", "look Bob");
        assertTrue(out.contains("[Bob] [Essentials] Your flight has been enabled by Alice.") && out.contains("mayfly true"), out);
    }

    @Test
    void godTogglesInvulnerability() {
        TestServer server = withOp();
        String out = server.run("Alice /god", "look Alice");
        assertTrue(out.contains("God mode enabled.") && out.contains("invulnerable true"), out);
        out = server.run("Alice /god Bob", "Alice /god Bob", "look Bob");
        // A second toggle on the same target turns god mode off again.
        assertTrue(out.contains("God mode disabled for Bob.") && out.contains("invulnerable false"), out);
    }

    @Test
    void repairMendsOnlyADamageableHeldItem() {
        TestServer server = withOp();
        assertTrue(server.run("Alice /repair").contains("You are not holding an item."));
        assertTrue(server.run("set Alice hand dirt", "Alice /repair").contains("That item cannot be repaired."));
        String out = server.run("set Alice hand iron_pickaxe 200", "Alice /repair", "look Alice");
        // A damageable item with damage 200 is reset to 0. An empty hand and non-damageable dirt
        // get their own messages on the lines before.
        assertTrue(out.contains("Item repaired.") && out.contains("hand iron_pickaxe damage 0"), out);
    }

    @Test
    void workbenchAndCraftOpenACraftingMenuForOps() {
        TestServer server = withOp();
        assertTrue(server.run("Alice /workbench", "look Alice").contains("menu CraftingMenu"));
        assertTrue(server.run("Bob /craft").contains("Unknown command"));
    }

    @Test
    void enderchestOpensThePlayersOwnEnderChest() {
        TestServer server = withOp();
        // /ec opens a 3-row chest menu backed by the caller's own ender chest.
        assertTrue(server.run("Alice /ec", "look Alice").contains("menu ChestMenu(3 rows, own ender chest)"));
        assertTrue(server.run("Bob /enderchest").contains("Unknown command"));
    }
}
