// Stand-in for Minecraft's chat Style: colour, bold, click and hover events.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, Boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null, null);

    public Style withColor(ChatFormatting color) { return new Style(color, bold, clickEvent, hoverEvent); }
    public Style withBold(Boolean bold) { return new Style(color, bold, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(color, bold, event, hoverEvent); }
    public Style withHoverEvent(HoverEvent event) { return new Style(color, bold, clickEvent, event); }
    public ClickEvent getClickEvent() { return clickEvent; }

    /**
     * Any non-colour format sets bold; Minecraft sets that format's own flag.
     */
    public Style applyFormat(ChatFormatting format) {
        return format.isColor() ? withColor(format) : withBold(true);
    }
}
