package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/** Stand-in for Minecraft's chat Component: literal text with a style and appended siblings. */
public record Component(String text, Style getStyle, List<Component> getSiblings) {
    /** Stand-in for Minecraft's Style: only a colour. */
    public record Style(Integer color) {
        public Style withColor(int color) {
            return new Style(color);
        }
    }

    public static Component literal(String text) {
        return new Component(text, new Style(null), List.of());
    }

    public static Component empty() {
        return literal("");
    }

    /**
     * This returns a new component and leaves this one unchanged, unlike MutableComponent.append,
     * which changes this one.
     */
    public Component append(Component sibling) {
        List<Component> siblings = new ArrayList<>(getSiblings);
        siblings.add(sibling);
        return new Component(text, getStyle, List.copyOf(siblings));
    }

    public Component append(String sibling) {
        return append(literal(sibling));
    }

    public Component withStyle(UnaryOperator<Style> change) {
        return new Component(text, change.apply(getStyle), getSiblings);
    }

    public String getString() {
        StringBuilder out = new StringBuilder(text);
        getSiblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
