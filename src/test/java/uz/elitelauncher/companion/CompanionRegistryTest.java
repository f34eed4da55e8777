/*
 * Exercises CompanionRegistry against the stub launcher API, which each test starts on a free
 * local port and stops at its end. Lookups finish after the query that started them has returned,
 * so the tests poll or sleep, then run the tasks queued on Minecraft before they check textures.
 * The cases are a listed player who gains a cape, an empty data folder where every request gets
 * 404, and a sheet that declares more frames than it holds next to a cape file that no longer
 * exists.
 */
package uz.elitelauncher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import launcherapi.LauncherApi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompanionRegistryTest {
    static final UUID ANIMATED = UUID.fromString("3f2a0c4e-8d1b-4e7a-9c55-1a2b3c4d5e01");

    static final UUID STATIC = UUID.fromString("3f2a0c4e-8d1b-4e7a-9c55-1a2b3c4d5e02");

    /**
     * The tests expect PLAIN never to count as a launcher user, even after a lookup has finished.
     */
    static final UUID PLAIN = UUID.fromString("3f2a0c4e-8d1b-4e7a-9c55-1a2b3c4d5e04");

    /**
     * LauncherApi.start(0, ...) lets the system pick the port, so the real port is read back from
     * the server's address to build the base URI.
     */
    static CompanionRegistry registry(HttpServer api) {
        return new CompanionRegistry(URI.create("http://127.0.0.1:" + api.getAddress().getPort() + "/"), false);
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 seconds), and returns even if the condition
     * never holds, leaving the next assertion to fail. Running Minecraft's queued tasks on the
     * test thread stands in for the render thread's next frame.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        Minecraft.getInstance().runAllTasks();
    }

    @Test
    void listedPlayersUseTheLauncherAndWearTheirCape() throws Exception {
        HttpServer api = LauncherApi.start(0, Path.of("stubs/api"));
        CompanionRegistry registry = registry(api);
        assertFalse(registry.usesLauncher(PLAIN));
        await(() -> registry.usesLauncher(ANIMATED));

        // Checked again after the reply has been handled, so false here means "not listed" rather
        // than "not answered yet".
        assertFalse(registry.usesLauncher(PLAIN));
        assertTrue(registry.capeFor(ANIMATED).texturePath().path().startsWith("capes/"));
        api.stop(0);
    }

    @Test
    void aFailedLookupLeavesEveryonePlain(@TempDir Path empty) throws Exception {
        // An empty folder makes the stub answer 404 to every path, including the players route,
        // because no players.json exists.
        HttpServer api = LauncherApi.start(0, empty);
        CompanionRegistry registry = registry(api);
        registry.usesLauncher(ANIMATED);
        // There is no true condition to poll for here, so a fixed wait gives the failed lookup
        // time to finish.
        Thread.sleep(3000);

        assertFalse(registry.usesLauncher(ANIMATED));
        assertNull(registry.capeFor(ANIMATED));
        api.stop(0);
    }

    @Test
    void capesKeepTheFramesTheSheetHoldsAndA404GivesNone(@TempDir Path data) throws Exception {
        // Aziz's sheet of 4 frames now declares 8; Dilnoza's cape is gone.
        Files.copy(Path.of("stubs/api/animated-cape.png"), data.resolve("animated-cape.png"));
        // Raises the declared frame count from 4 to 8 and renames the static cape's file to one
        // the folder lacks, so fetching it gets 404.
        Files.writeString(data.resolve("players.json"), Files.readString(Path.of("stubs/api/players.json"))
                .replace("\"frames\": 4", "\"frames\": 8").replace("static-cape", "gone"));
        HttpServer api = LauncherApi.start(0, data);
        CompanionRegistry registry = registry(api);
        // STATIC is asked about before waiting, and the wait below holds out until both ANIMATED
        // and STATIC count as launcher users.
        registry.usesLauncher(STATIC);
        await(() -> registry.usesLauncher(ANIMATED) && registry.usesLauncher(STATIC));

        // Drops the trailing frame number, e.g. "capes/abc/2" becomes "capes/abc/", so frame i is
        // registered as stem + i.
        String stem = registry.capeFor(ANIMATED).texturePath().path().replaceAll("\\d+$", "");
        BufferedImage sheet = ImageIO.read(data.resolve("animated-cape.png").toFile());
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        // Frame i must be the 64x32 slice starting at row i*32 of the sheet, e.g. frame 2 is rows
        // 64 to 95.
        for (int i = 0; i < 4; i++) {
            NativeImage frame = textures.getTexture(Identifier.fromNamespaceAndPath(EliteCompanion.MOD_ID, stem + i))
                    .getPixels();
            assertEquals(64, frame.getWidth());
            assertEquals(32, frame.getHeight());
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 64; x++) {
                    assertEquals(sheet.getRGB(x, i * 32 + y), frame.getPixel(x, y));
                }
            }
        }
        // The fifth frame is absent although 8 were declared: only the 4 frames the sheet really
        // holds are registered.
        assertNull(textures.getTexture(Identifier.fromNamespaceAndPath(EliteCompanion.MOD_ID, stem + 4)));
        // STATIC still counts as a launcher user, but the 404 for its cape leaves it with none.
        assertNull(registry.capeFor(STATIC));
        api.stop(0);
    }
}
