// Stand-in for Minecraft's RenderType: a render state, one per texture (same texture, same instance).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType();
    private static final Map<ResourceLocation, RenderType> CUTOUT_NO_CULL = new HashMap<>();

    protected RenderType() {}

    public static RenderType lines() {
        return LINES;
    }

    public static synchronized RenderType entityCutoutNoCull(ResourceLocation texture) {
        return CUTOUT_NO_CULL.computeIfAbsent(texture, t -> new RenderType());
    }
}
