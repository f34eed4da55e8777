package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for Fabric Loader's Knot client launcher: finds the mods on the class path,
 * has the real Mixin library apply their mixins while the game's classes load, calls
 * their client entrypoints and then runs the game's main with this command line.
 */
public final class KnotClient {
    private static final Set<String> MODS = new HashSet<>();

    public static final FabricLoader LOADER = MODS::contains;

    /** Mixin, this launcher, its libraries and the JDK are never transformed. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.", "net.fabricmc.", "com.google.", "org.slf4j."
    };

    private KnotClient() {
    }

    public static void main(String[] args) throws Throwable {
        List<String> configs = new ArrayList<>();
        List<String> entrypoints = new ArrayList<>();
        for (URL url : Collections.list(KnotClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            // Only the id, the mixins and the client entrypoints are read. Fabric Loader also
            // counts built-in mods such as minecraft and java, but isModLoaded here knows only
            // mods whose fabric.mod.json is on the class path.
            MODS.add(mod.get("id").getAsString());
            strings(mod, "mixins", configs);
            strings(mod.getAsJsonObject("entrypoints"), "client", entrypoints);
        }

        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        MixinServiceKnot service = (MixinServiceKnot) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);

        ClassLoader knot = new KnotClassLoader(KnotClient.class.getClassLoader(), service.createTransformer());
        Thread.currentThread().setContextClassLoader(knot);
        for (String entrypoint : entrypoints) {
            ((ClientModInitializer) knot.loadClass(entrypoint).getConstructor().newInstance()).onInitializeClient();
        }
        knot.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Each entry must be a plain string. Fabric Loader also accepts objects here (a mixin config
     * with an environment, an entrypoint with an adapter), and these make getAsString throw in
     * this stub.
     */
    private static void strings(JsonObject object, String key, List<String> into) {
        if (object != null && object.has(key)) {
            object.getAsJsonArray(key).forEach(element -> into.add(element.getAsString()));
        }
    }

    /** Loads the game's and the mods' classes, passing their bytes through Mixin's transformer. */
    private static final class KnotClassLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        KnotClassLoader(ClassLoader parent, IMixinTransformer transformer) {
            super("knot", parent);
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String prefix : PARENT_FIRST) {
                if (name.startsWith(prefix)) {
                    return super.loadClass(name, resolve);
                }
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        bytes = transformer.transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(loaded);
                }
                return loaded;
            }
        }
    }
}
