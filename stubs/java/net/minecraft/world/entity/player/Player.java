package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: its level, UUID and name tag. */
public abstract class Player {
    private final Level level;

    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        this.level = level;
        this.profile = profile;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return profile.id();
    }

    /**
     * Plain name only; Minecraft adds team formatting and a hover event.
     */
    public Component getDisplayName() {
        return Component.literal(profile.name());
    }
}
