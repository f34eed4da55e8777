package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.world.level.Level;

/**
 * Stand-in for the Minecraft client: a client-side level with the players given as
 * {@code Name=uuid}, drawn once a second for {@code --frames N} frames. Each frame prints every
 * player's name tag, tab-list name and cape instead of rendering them.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        // Only --frames N and Name=uuid pairs are understood; Minecraft's Main parses options such
        // as --username instead.
        boolean framesGiven = args.length > 1 && args[0].equals("--frames");
        int frames = framesGiven ? Integer.parseInt(args[1]) : 5;
        Level level = new Level(true);
        PlayerTabOverlay tabList = new PlayerTabOverlay();
        Minecraft minecraft = Minecraft.getInstance();
        Map<AbstractClientPlayer, PlayerInfo> players = new LinkedHashMap<>();
        for (int i = framesGiven ? 2 : 0; i < args.length; i++) {
            String[] nameAndUuid = args[i].split("=", 2);
            GameProfile profile = new GameProfile(UUID.fromString(nameAndUuid[1]), nameAndUuid[0]);
            players.put(new AbstractClientPlayer(level, profile) { }, new PlayerInfo(profile));
        }

        for (int frame = 1; frame <= frames; frame++) {
            minecraft.runAllTasks();
            System.out.println("Frame " + frame);
            for (Map.Entry<AbstractClientPlayer, PlayerInfo> entry : players.entrySet()) {
                AbstractClientPlayer player = entry.getKey();
                ClientAsset.Texture cape = player.getSkin().cape();
                DynamicTexture texture = cape == null ? null
                        : minecraft.getTextureManager().getTexture(cape.texturePath());
                System.out.printf("  tag \"%s\", tab \"%s\", cape %s%n",
                        player.getDisplayName().getString(),
                        tabList.getNameForDisplay(entry.getValue()).getString(),
                        texture == null ? "none" : cape.texturePath() + " "
                                + texture.getPixels().getWidth() + "x" + texture.getPixels().getHeight());
            }
            Thread.sleep(1000);
        }
    }
}
