package org.beldabex.essentials;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Chat utilities for consistent message formatting across all commands.
 */
public final class Chat {
    private Chat() {}

    /** Returns [ServerName Essentials] green prefix, or [Essentials] if no server_name is set. */
    public static MutableComponent prefix() {
        // Read on every call, so after load() swaps the instance, later messages pick up the new
        // name without any rebuild.
        String name = EssentialsConfig.get().serverName;
        // Null or whitespace-only names fall back to the plain label, e.g. "SuperCraft" gives
        // "[SuperCraft Essentials] ", with a trailing space that separates it from the body.
        String label = (name == null || name.isBlank()) ? "Essentials" : name + " Essentials";
        return Component.literal("[" + label + "] ").withStyle(ChatFormatting.GREEN);
    }

    /** Prefix + gray body text. Used for standard one-line responses. */
    public static MutableComponent msg(String text) {
        return prefix().append(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }

    /** Gray header + gray body for private messages. */
    public static MutableComponent dm(String header, String text) {
        // Unlike msg, no prefix is added; header and body stay separate components with the same
        // gray style.
        return Component.literal(header).withStyle(ChatFormatting.GRAY)
                .append(Component.literal(text).withStyle(ChatFormatting.GRAY));
    }
}
