/*
 * Hooks the client player's skin getter after it returns. When the registry has a downloaded cape
 * for that player's UUID, it returns a copy of the skin with that cape in place.
 */
package uz.elitelauncher.companion.mixin;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.ClientAsset;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uz.elitelauncher.companion.CompanionRegistry;
import uz.elitelauncher.companion.EliteCompanion;

/**
 * Swaps in the launcher cape for players who have one; the current animation
 * frame is picked on each call.
 */
@Mixin(value = AbstractClientPlayer.class, remap = false)
abstract class AbstractClientPlayerMixin {
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void elitelauncher$cape(CallbackInfoReturnable<PlayerSkin> callback) {
        CompanionRegistry registry = EliteCompanion.registry();
        // The registry is null when the mod stayed idle or failed to start, and skins are then
        // left untouched.
        if (registry == null) {
            return;
        }

        PlayerSkin skin = callback.getReturnValue();
        if (skin == null) {
            return;
        }

        // capeFor may queue a background lookup. It returns null until both the player's answer
        // and the cape frames are ready.
        ClientAsset.Texture cape = registry.capeFor(
                ((AbstractClientPlayer) (Object) this).getUUID());
        if (cape == null) {
            return;
        }

        // The body, model and secure flag are kept, and the same frame fills both texture slots
        // after the body.
        callback.setReturnValue(new PlayerSkin(
                skin.body(), cape, cape, skin.model(), skin.secure()));
    }
}
