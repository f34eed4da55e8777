package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.renderer.texture.TextureManager;

/** Stand-in for the Minecraft client: its texture manager and the render thread's task queue. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final TextureManager textureManager = new TextureManager();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Queues a task for the render thread, which runs it at its next frame. */
    public void execute(Runnable task) {
        // Queues even on the render thread, unlike Minecraft.
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }
}
