/*
 * Hooks the mod into NeoForge. The constructor runs the one-time setup first. It then subscribes a
 * listener, so each RegisterCommandsEvent hands its dispatcher to the shared command registration.
 */
package org.beldabex.essentials;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * NeoForge entry: reads the config, then registers the commands whenever the server builds them.
 */
@Mod(Essentials.MOD_ID)
public final class EssentialsMod {
    public EssentialsMod() {
        Essentials.init();
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> Essentials.registerCommands(event.getDispatcher()));
    }
}
