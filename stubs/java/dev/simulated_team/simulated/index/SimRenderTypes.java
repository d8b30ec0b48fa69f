// Stand-in for Simulated's SimRenderTypes: the rope render type, made once.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.Simulated;

import net.minecraft.client.renderer.RenderType;

public class SimRenderTypes {
    private static RenderType rope;

    public static RenderType rope() {
        if (rope == null) rope = RenderType.entityCutoutNoCull(Simulated.path("textures/entity/rope.png"));
        return rope;
    }
}
