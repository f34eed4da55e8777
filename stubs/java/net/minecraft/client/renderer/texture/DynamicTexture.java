package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

/** Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory; nothing reaches a GPU. */
public record DynamicTexture(Supplier<String> label, NativeImage getPixels) {
}
