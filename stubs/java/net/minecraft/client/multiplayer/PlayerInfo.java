package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** Stand-in for Minecraft's PlayerInfo: a tab-list entry's profile. */
public record PlayerInfo(GameProfile getProfile) {
}
