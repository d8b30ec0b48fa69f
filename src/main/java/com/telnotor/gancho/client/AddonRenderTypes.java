package com.telnotor.gancho.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Render types of the addon. */
public final class AddonRenderTypes {

    private static final ResourceLocation ROPE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("addon_gancho", "textures/entity/rope.png");

    private static RenderType rope;

    private AddonRenderTypes() {
    }

    /** The swing rope: the game's cutout, no-cull entity type on the addon's rope texture, made once. */
    public static RenderType rope() {
        if (rope == null) rope = RenderType.entityCutoutNoCull(ROPE_TEXTURE);
        return rope;
    }
}
