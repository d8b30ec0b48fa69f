// Stand-in for Simulated's SimItems: the plunger launcher.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.Simulated;
import dev.simulated_team.simulated.content.items.plunger_launcher.PlungerLauncherItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SimItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Simulated.MOD_ID);

    public static final DeferredHolder<Item, PlungerLauncherItem> PLUNGER_LAUNCHER =
            ITEMS.register("plunger_launcher", () -> new PlungerLauncherItem(new Item.Properties().stacksTo(1)));
}
