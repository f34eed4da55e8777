package uz.elitelauncher.companion;

import java.net.URI;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client entry point: shows EliteLauncher capes and name marks for players who
 * start the game from EliteLauncher.
 */
public final class EliteCompanion implements ClientModInitializer {
    public static final String MOD_ID = "elitelauncher_companion";

    public static final Logger LOG = LoggerFactory.getLogger("EliteLauncher");

    /**
     * Null while idle or after a failed start. Every hook checks for null and then does nothing.
     */
    private static volatile CompanionRegistry registry;

    @Override
    public void onInitializeClient() {
        // The launcher passes its API address as a system property; without it the mod stays idle.
        String api = System.getProperty("elitelauncher.api", "").trim();
        // Example: an unset property gives an empty string, which keeps the mod idle.
        if (!api.startsWith("https://") && !api.startsWith("http://")) {
            LOG.info("EliteLauncher Companion is idle: start the game from EliteLauncher to see capes.");
            return;
        }

        // The icon glyph needs the Fabric resource loader; otherwise a plain diamond is used.
        FabricLoader loader = FabricLoader.getInstance();
        boolean fontGlyph = loader.isModLoaded("fabric-resource-loader-v0")
                || loader.isModLoaded("fabric-resource-loader-v1")
                || loader.isModLoaded("fabric-api");

        try {
            // The trailing slash makes relative paths like v1/cosmetics/players resolve below the
            // address instead of replacing its last segment.
            registry = new CompanionRegistry(
                    URI.create(api.endsWith("/") ? api : api + "/"), fontGlyph);
            LOG.info("EliteLauncher Companion is on ({}).", api);
        } catch (IllegalArgumentException e) {
            LOG.warn("EliteLauncher Companion: the API address {} is not valid.", api);
        } catch (Throwable t) {
            // Touching an internal this Minecraft does not have should cost the mod its
            // features, not the game its start.
            LOG.warn("EliteLauncher Companion stays off: this Minecraft does not fit the build.", t);
        }
    }

    public static CompanionRegistry registry() {
        return registry;
    }
}
