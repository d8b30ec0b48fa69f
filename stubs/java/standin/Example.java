// Stand-in host's start: boots the stand-in game with the mod and plays one small scene, the grapple
// swing fired at a wall until its dart plunges, printing what the mod did.
package standin;

import com.telnotor.gancho.AddonGancho;
import com.telnotor.gancho.AddonGanchoNet;
import com.telnotor.gancho.TestDartAccess;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class Example {
    public static void main(String[] args) {
        Game.start();
        System.out.println("Loaded mods: " + ModLoader.modIds());
        // A wall 6 blocks in front of the player (+z), 5 high.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < 5; y++) Game.serverLevel().setSolid(new BlockPos(x, y, 6), true);
        }
        Game.hold(InteractionHand.MAIN_HAND, new ItemStack(AddonGancho.GRAPPLE_SWING.get()));
        Game.tick();
        Game.aim(Game.localPlayer(), new Vec3(0.5, 3, 6));
        System.out.println("Player at " + Game.localPlayer().position() + " uses the grapple swing at the wall");
        Game.useItem(InteractionHand.MAIN_HAND);
        LaunchedPlungerEntity dart = null;
        for (int t = 1; t <= 40; t++) {
            Game.tick();
            dart = (LaunchedPlungerEntity) Game.serverLevel().getEntity(AddonGanchoNet.MAINHOOK_ID);
            if (dart != null && dart.isPlunged()) {
                System.out.println("Tick " + t + ": the dart plunged at " + dart.position());
                break;
            }
        }
        if (dart == null) throw new IllegalStateException("no hook id reached the client");
        System.out.println("Hook id the player got: " + AddonGanchoNet.MAINHOOK_ID);
        System.out.println("Swing dart: " + ((TestDartAccess) dart).addonGancho$isSwingDart()
                + ", test dart: " + ((TestDartAccess) dart).addonGancho$isTestDart()
                + ", plunged: " + dart.isPlunged());
        System.out.println("Sounds on the server: " + Game.serverLevel().sounds.stream()
                .map(s -> s.sound().getLocation().toString()).toList());
    }
}
