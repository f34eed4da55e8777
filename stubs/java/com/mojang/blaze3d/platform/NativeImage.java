package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Stand-in for blaze3d's NativeImage: real ARGB pixels, kept in a BufferedImage instead of native memory. */
public final class NativeImage implements AutoCloseable {
    private final BufferedImage pixels;

    /**
     * useCalloc is ignored: pixels always start zeroed, as Minecraft's do only with useCalloc
     * true.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    private NativeImage(BufferedImage pixels) {
        this.pixels = pixels;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("not an image");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        return pixels.getWidth();
    }

    public int getHeight() {
        return pixels.getHeight();
    }

    public int getPixel(int x, int y) {
        return pixels.getRGB(x, y);
    }

    public void copyRect(NativeImage dest, int srcX, int srcY, int destX, int destY,
            int width, int height, boolean flipX, boolean flipY) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dest.pixels.setRGB(destX + (flipX ? width - 1 - x : x), destY + (flipY ? height - 1 - y : y),
                        pixels.getRGB(srcX + x, srcY + y));
            }
        }
    }

    /**
     * Nothing is freed here; Minecraft's close releases native memory.
     */
    @Override
    public void close() {
    }
}
