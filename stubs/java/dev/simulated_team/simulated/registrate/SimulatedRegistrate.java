// Stand-in for Simulated's registrate: the items of Simulated's creative tab and the tab section of each item.
package dev.simulated_team.simulated.registrate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class SimulatedRegistrate {
    // The tab's items, in order.
    public static final List<Supplier<Item>> TAB_ITEMS = new ArrayList<>();
    // item id -> section id
    public static final Map<ResourceLocation, ResourceLocation> ITEM_TO_SECTION = new HashMap<>();
}
