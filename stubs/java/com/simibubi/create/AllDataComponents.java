// Stand-in for Create's AllDataComponents: only the shaper swap flag.
package com.simibubi.create;

import net.minecraft.core.component.DataComponentType;

public class AllDataComponents {
    public static final DataComponentType<Boolean> SHAPER_SWAP = DataComponentType.<Boolean>builder().build();
}
