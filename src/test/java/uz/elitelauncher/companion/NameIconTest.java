/*
 * Checks NameIcon.prefix three ways: true puts a glyph and a space before the name; false puts a
 * diamond before it, with the first sibling coloured 0x34D399; and a null name gives null.
 */
package uz.elitelauncher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class NameIconTest {
    @Test
    void glyphWithTheResourceLoaderGreenDiamondWithoutAndNullStaysNull() {
        Component name = Component.literal("Aziz");
        assertEquals("\uE9E1 Aziz", NameIcon.prefix(name, true).getString());

        Component marked = NameIcon.prefix(name, false);
        assertEquals("◆ Aziz", marked.getString());
        assertEquals(0x34D399, marked.getSiblings().get(0).getStyle().color());

        assertNull(NameIcon.prefix(null, false));
    }
}
