package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's ClientAsset: a texture that a skin refers to. */
public interface ClientAsset {
    interface Texture extends ClientAsset {
        Identifier texturePath();
    }

    record ResourceTexture(Identifier id, Identifier texturePath) implements Texture {
    }
}
