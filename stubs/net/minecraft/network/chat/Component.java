// Stand-in for Minecraft (host program): a chat text and its style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class Component {
    private final String text;
    private Style style = Style.EMPTY;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /** The text, and its colour where it has one. */
    @Override
    public String toString() {
        return style.color() == null ? text : String.format("%s [#%06X]", text, style.color());
    }
}
