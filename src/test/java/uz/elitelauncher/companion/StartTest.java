/*
 * Starts the game in a separate JVM on the test class path, through KnotClient so the mod's mixins
 * apply, and reads what each frame prints. With the stub API address set, ANIMATED's player is
 * marked and wears a 64x32 cape frame that changes between frames, while PLAIN's stays unmarked
 * and capeless. Without the address the mod reports idle and nobody is marked.
 */
package uz.elitelauncher.companion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import launcherapi.LauncherApi;

import org.junit.jupiter.api.Test;

/** Starts the game as the README does: the loader stand-in, the mod's mixins and the stand-in game. */
class StartTest {
    /**
     * The given properties go before the main class so the child JVM takes them as system
     * properties. Reading the merged output to its end blocks until the game exits after its 5
     * one-second frames.
     */
    static String play(String... properties) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(properties));
        command.addAll(List.of("net.fabricmc.loader.impl.launch.knot.KnotClient", "--frames", "5",
                "Aziz=" + CompanionRegistryTest.ANIMATED, "Steve=" + CompanionRegistryTest.PLAIN));
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        return new String(game.getInputStream().readAllBytes());
    }

    @Test
    void launcherUsersAreMarkedAndWearTheirAnimatedCape() throws Exception {
        HttpServer api = LauncherApi.start(0, Path.of("stubs/api"));
        String out = play("-Delitelauncher.api=http://127.0.0.1:" + api.getAddress().getPort() + "/");
        // Stopped only after play returns, because the game queries the API while it runs.
        api.stop(0);

        assertTrue(out.contains("EliteLauncher Companion is on"), out);
        assertTrue(out.contains("tag \"Steve\", tab \"Steve\", cape none"), out);
        assertTrue(Pattern.compile("tag \"◆ Aziz\", tab \"◆ Aziz\", cape elitelauncher_companion:capes/\\w+/\\d 64x32").matcher(out).find(), out);
        // More than one distinct frame digit across the 5 printed frames shows that the cape
        // animates rather than sticking to one frame.
        assertTrue(Pattern.compile("capes/\\w+/(\\d)").matcher(out).results().map(m -> m.group(1)).distinct().count() > 1, out);
    }

    @Test
    void withoutTheApiAddressNothingIsMarked() throws Exception {
        String out = play();
        assertTrue(out.contains("EliteLauncher Companion is idle"), out);
        assertFalse(out.contains("◆"), out);
        assertTrue(out.contains("tag \"Aziz\", tab \"Aziz\", cape none"), out);
    }
}
