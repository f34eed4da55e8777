package net.fabricmc.loader.api;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

/** Stand-in for Fabric Loader's FabricLoader: answers which mods the loader stand-in found. */
public interface FabricLoader {
    static FabricLoader getInstance() {
        return KnotClient.LOADER;
    }

    boolean isModLoaded(String id);
}
