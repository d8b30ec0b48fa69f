// Stand-in for Flywheel's PartialModel: a model id that bakeAll() turns into a BakedModel read from its JSON file.
package dev.engine_room.flywheel.lib.model.baked;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public final class PartialModel {
    private static final Map<ResourceLocation, PartialModel> ALL = new LinkedHashMap<>();
    private static boolean baked;

    private final ResourceLocation modelLocation;
    private BakedModel bakedModel;

    private PartialModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    // One partial model per id; made after baking, it was never loaded and gets the game's missing model, as in Flywheel.
    public static synchronized PartialModel of(ResourceLocation modelLocation) {
        PartialModel m = ALL.computeIfAbsent(modelLocation, PartialModel::new);
        if (baked && m.bakedModel == null) m.bakedModel = new BakedModel.Loaded(ResourceLocation.fromNamespaceAndPath("minecraft", "missing"), List.of());
        return m;
    }

    // Reads every partial model's assets/<ns>/models/<path>.json; a missing file is an error.
    public static synchronized void bakeAll() {
        for (PartialModel m : ALL.values()) m.bakedModel = BakedModel.read(m.modelLocation);
        baked = true;
    }

    public ResourceLocation modelLocation() {
        return modelLocation;
    }

    // Null until baked.
    public BakedModel get() {
        return bakedModel;
    }
}
