// Stand-in for Minecraft's chat Component: text with a style and appended siblings. Translatable
// text shows its key, as there are no language files here.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** This component's own text, without its siblings. */
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder text = new StringBuilder(getContents());
        getSiblings().forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
