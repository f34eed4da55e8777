package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractClientPlayer: its skin, which has no cape of its own. */
public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    public PlayerSkin getSkin() {
        // The skin never has a cape here.
        return new PlayerSkin(null, null, null, "wide", false);
    }
}
