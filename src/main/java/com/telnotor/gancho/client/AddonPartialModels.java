package com.telnotor.gancho.client;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/** Flywheel partial models of the addon's test and swing darts. */
public final class AddonPartialModels {

    public static final PartialModel BODY = block("test_dart_body");
    public static final PartialModel SPOOL = block("test_dart_spool");
    public static final PartialModel JOINT = block("test_dart_joint");

    private AddonPartialModels() {
    }

    private static PartialModel block(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("addon_gancho", "block/" + path));
    }

    /** Called during client set-up: loading this class creates the partials before models are baked. */
    public static void init() {
        // The static fields above do the work.
    }
}
