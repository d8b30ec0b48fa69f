// Stand-in for Create's mod class: registers the items the addon names (create:wrench).
package com.simibubi.create;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(Create.ID)
public class Create {
    public static final String ID = "create";

    public Create(IEventBus modEventBus, ModContainer modContainer) {
        AllItems.ITEMS.register(modEventBus);
    }
}
