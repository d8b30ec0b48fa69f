// Stand-in for Create's AllItems: only the wrench.
package com.simibubi.create;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class AllItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Create.ID);

    /**
     * Plain Item here, unlike Create's WrenchItem.
     */
    public static final DeferredHolder<Item, Item> WRENCH = ITEMS.register("wrench", () -> new Item(new Item.Properties().stacksTo(1)));
}
