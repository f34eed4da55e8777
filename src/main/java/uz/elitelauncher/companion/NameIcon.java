/*
 * Wraps a player's name in a new component: the launcher icon, a space, then the name. The caller
 * picks between the font glyph and the coloured diamond.
 */
package uz.elitelauncher.companion;

import net.minecraft.network.chat.Component;

/**
 * Prefixes a launcher-using player's name with the launcher icon.
 */
public final class NameIcon {
    private static final Component GLYPH = Component.literal("\uE9E1");

    private static final Component FALLBACK =
            Component.literal("◆").withStyle(style -> style.withColor(0x34D399));

    private NameIcon() {
    }

    public static Component prefix(Component name, boolean fontGlyph) {
        // A null name passes straight through, so no icon is shown without a name.
        if (name == null) {
            return null;
        }
        return Component.empty()
                .append(fontGlyph ? GLYPH : FALLBACK)
                .append(" ")
                .append(name);
    }
}
