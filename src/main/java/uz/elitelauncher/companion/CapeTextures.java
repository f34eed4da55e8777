package uz.elitelauncher.companion;

import com.mojang.blaze3d.platform.NativeImage;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

/**
 * Fetches capes and slices their sprite sheets into frames. An animated cape is a
 * tall image of stacked frames, each half as tall as the sheet is wide; each frame
 * is registered as a dynamic texture and the current one is picked by time.
 */
final class CapeTextures {
    /** Largest download accepted, in bytes. */
    private static final int MAX_BYTES = 8 * 1024 * 1024;

    /** How long a failed download waits before the next attempt. */
    private static final long RETRY_FAILED_MS = 5 * 60_000L;

    private final HttpClient http;

    private final URI api;

    /** Frames per cape, once decoded. */
    private static final class Entry {
        /**
         * Once set this stays true. A new download starts only after failedAt records a failure
         * older than RETRY_FAILED_MS.
         */
        volatile boolean started;

        /** Null until decoded; empty never happens. */
        volatile ClientAsset.Texture[] frames;

        /**
         * Overwritten with the cape's own timing, at least 20 ms, before frames is published.
         */
        volatile int frameMs = 100;

        /**
         * Zero means no failure is recorded. Both the download path and the decode path set it.
         */
        volatile long failedAt;
    }

    private final Map<String, Entry> byUrl = new ConcurrentHashMap<>();

    CapeTextures(HttpClient http, URI api) {
        this.http = http;
        this.api = api;
    }

    /** Starts downloading a cape's sheet, once per distinct URL, retrying failures after a while. */
    void prepare(CompanionRegistry.CapeArt art) {
        // Every caller for the same URL gets the same Entry, which the lock below relies on.
        Entry entry = byUrl.computeIfAbsent(art.url(), key -> new Entry());
        synchronized (entry) {
            // Example: after a failure at time t, a call at t + 5 min + 1 ms downloads again,
            // while a call at t + 4 min returns.
            boolean retry = entry.failedAt > 0
                    && System.currentTimeMillis() - entry.failedAt > RETRY_FAILED_MS;
            if (entry.started && !retry) {
                return;
            }
            entry.started = true;
            entry.failedAt = 0L;
        }

        // The download blocks the calling thread for up to the 15 s request timeout.
        try {
            // Cape URLs may be relative to the API address.
            HttpRequest request = HttpRequest.newBuilder(api.resolve(art.url()))
                    .timeout(Duration.ofSeconds(15))
                    .header("user-agent", "EliteLauncher-Companion/1.0")
                    .GET()
                    .build();
            HttpResponse<byte[]> response = http.send(request, HttpResponse.BodyHandlers.ofByteArray());

            byte[] body = response.body();
            // Anything but a 200 with 1 byte to 8 MiB of body counts as a failure and goes to the
            // catch below.
            if (response.statusCode() != 200 || body.length == 0 || body.length > MAX_BYTES) {
                throw new IllegalStateException("HTTP " + response.statusCode());
            }

            // Textures belong to the render thread, where the image is handed over.
            Minecraft.getInstance().execute(() -> upload(entry, art, body));
        } catch (Throwable t) {
            entry.failedAt = System.currentTimeMillis();
            EliteCompanion.LOG.debug("EliteLauncher Companion: cape {} did not load", art.url(), t);
        }
    }

    private void upload(Entry entry, CompanionRegistry.CapeArt art, byte[] bytes) {
        try (NativeImage sheet = NativeImage.read(bytes)) {
            // Each frame is as wide as the sheet and half as tall as it is wide.
            int width = sheet.getWidth();
            int height = Math.max(1, width / 2);
            // Example: a 64x160 sheet gives 32-pixel-high frames and room for 5 of them. If
            // art.frames() is 3, only the top 3 are used.
            int frameCount = Math.max(1, Math.min(art.frames(), sheet.getHeight() / height));
            // The URL is hashed into a valid, per-cape resource path.
            String stem = digest(art.url());

            ClientAsset.Texture[] frames = new ClientAsset.Texture[frameCount];
            for (int i = 0; i < frameCount; i++) {
                NativeImage slice = new NativeImage(width, height, true);
                // Frame i starts at row i * height of the sheet.
                sheet.copyRect(slice, 0, i * height, 0, 0, width, height, false, false);

                // Each frame gets its own id, which also serves as the texture's label.
                Identifier id = Identifier.fromNamespaceAndPath(
                        EliteCompanion.MOD_ID, "capes/" + stem + "/" + i);
                Minecraft.getInstance().getTextureManager().register(
                        id, new DynamicTexture(id::toString, slice));

                frames[i] = new ClientAsset.ResourceTexture(id, id);
            }

            entry.frameMs = Math.max(20, art.frameMs());
            // Published last, so a reader that sees the frames sees the timing too.
            entry.frames = frames;
        } catch (Throwable t) {
            entry.failedAt = System.currentTimeMillis();
            EliteCompanion.LOG.warn("EliteLauncher Companion: cape {} could not be read", art.url(), t);
        }
    }

    /** The frame to show now, or null while still downloading. Static capes stay on frame 0. */
    ClientAsset.Texture current(CompanionRegistry.CapeArt art) {
        Entry entry = byUrl.get(art.url());
        ClientAsset.Texture[] frames = entry == null ? null : entry.frames;
        if (frames == null || frames.length == 0) {
            return null;
        }
        if (frames.length == 1) {
            return frames[0];
        }
        // Example: with frameMs 100 and 4 frames, the frame changes every 100 ms. The wall clock
        // picks it, so everyone wearing this cape shows the same frame.
        return frames[(int) ((System.currentTimeMillis() / entry.frameMs) % frames.length)];
    }

    /** Resource ids hold a restricted alphabet and cape URLs contain slashes and query strings. */
    private static String digest(String url) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            // The first 10 of SHA-1's 20 bytes, giving a 20-character lowercase hex stem.
            return HexFormat.of().formatHex(hash, 0, 10);
        } catch (Exception e) {
            // Fallback stem used if the digest cannot be computed.
            return Integer.toHexString(url.hashCode());
        }
    }
}
