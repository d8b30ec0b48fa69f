// Stand-in for Simulated's PlungerLauncherItem: fires a plunger dart per use; the second dart is linked to the first by a cable.
package dev.simulated_team.simulated.content.items.plunger_launcher;

import java.util.Optional;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.index.SimEntityTypes;
import dev.simulated_team.simulated.index.SimSoundEvents;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PlungerLauncherItem extends Item {
    // Whether the loaded plunger slides back in while the launcher cools down.
    public static boolean reloadCooldown = true;
    public static final int COOLDOWN_TICKS = 10;
    public static final double LAUNCH_SPEED = 2.5;

    public record BarrelAndCorrectionInfo(Vec3 barrelPos, Vec3 motion) {}

    public PlungerLauncherItem(Item.Properties properties) {
        super(properties);
    }

    // Where the dart leaves and how fast: from the eye along the look.
    public BarrelAndCorrectionInfo getCorrectionInfo(Player player, InteractionHand hand) {
        return new BarrelAndCorrectionInfo(player.getEyePosition(), player.getLookAngle().scale(LAUNCH_SPEED));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            BarrelAndCorrectionInfo info = this.getCorrectionInfo(player, hand);
            LaunchedPlungerEntity dart = SimEntityTypes.LAUNCHED_PLUNGER.get().create(level);
            dart.setPos(info.barrelPos());
            dart.setOldPosAndRot();
            dart.setDeltaMovement(info.motion());
            dart.setOwner(player);
            PlayerLaunchedPlungerExtension ext = (PlayerLaunchedPlungerExtension) player;
            LaunchedPlungerEntity first = ext.simulated$getLaunchedPlunger();
            if (first != null && !first.isRemoved()) {
                // second shot: link both ends of the cable
                first.setData(LaunchedPlungerEntity.OTHER_PLUNGER, Optional.of(dart.getUUID()));
                dart.setData(LaunchedPlungerEntity.OTHER_PLUNGER, Optional.of(first.getUUID()));
                ext.simulated$setLaunchedPlunger(null);
            } else {
                dart.setData(LaunchedPlungerEntity.IS_FIRST, true);
                ext.simulated$setLaunchedPlunger(dart);
            }
            level.addFreshEntity(dart);
            Vec3 at = info.barrelPos();
            level.playSound(null, at.x, at.y, at.z, SimSoundEvents.PLUNGER_LAUNCH.get(), SoundSource.PLAYERS, 1f, 1f);
        }
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
