package net.minecraft.world.level;

/** Stand-in for Minecraft's Level: only whether it is the client's. */
public record Level(boolean isClientSide) {
}
