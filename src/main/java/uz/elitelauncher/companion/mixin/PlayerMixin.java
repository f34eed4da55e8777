/*
 * Hooks the player's display-name getter after it returns. On the client side only, it prefixes
 * the name with the launcher icon when the registry reports that UUID as a launcher user.
 */
package uz.elitelauncher.companion.mixin;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import uz.elitelauncher.companion.CompanionRegistry;
import uz.elitelauncher.companion.EliteCompanion;
import uz.elitelauncher.companion.NameIcon;

/**
 * Prefixes the name tag of every launcher-using player on the client.
 */
@Mixin(value = Player.class, remap = false)
abstract class PlayerMixin {
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void elitelauncher$mark(CallbackInfoReturnable<Component> callback) {
        CompanionRegistry registry = EliteCompanion.registry();
        if (registry == null) {
            return;
        }

        Player player = (Player) (Object) this;
        // Server-side players are left alone. For a player not yet known, usesLauncher returns
        // false and queues a lookup, so the mark appears on a later call.
        if (!player.level().isClientSide()
                || !registry.usesLauncher(player.getUUID())) {
            return;
        }

        // The glyph-or-fallback choice is fixed when the registry is created.
        callback.setReturnValue(NameIcon.prefix(callback.getReturnValue(), registry.fontGlyph()));
    }
}
