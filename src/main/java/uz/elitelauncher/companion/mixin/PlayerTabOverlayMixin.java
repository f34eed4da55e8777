/*
 * Hooks the tab list's name lookup after it returns. It prefixes the entry with the launcher icon
 * when the entry's profile UUID belongs to a launcher user, with no client-side check.
 */
package uz.elitelauncher.companion.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uz.elitelauncher.companion.CompanionRegistry;
import uz.elitelauncher.companion.EliteCompanion;
import uz.elitelauncher.companion.NameIcon;

/**
 * Prefixes the tab-list name of every launcher-using player.
 */
@Mixin(value = PlayerTabOverlay.class, remap = false)
abstract class PlayerTabOverlayMixin {
    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    private void elitelauncher$mark(PlayerInfo info, CallbackInfoReturnable<Component> callback) {
        CompanionRegistry registry = EliteCompanion.registry();
        // Returning early keeps the original name when the mod is idle or there is no entry.
        if (registry == null || info == null) {
            return;
        }

        GameProfile profile = info.getProfile();
        // The first call for an unknown UUID only queues it and returns false, so the icon appears
        // once a background answer arrives.
        if (profile == null || !registry.usesLauncher(profile.id())) {
            return;
        }

        callback.setReturnValue(NameIcon.prefix(callback.getReturnValue(), registry.fontGlyph()));
    }
}
