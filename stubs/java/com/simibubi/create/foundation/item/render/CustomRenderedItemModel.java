// Stand-in for Create's CustomRenderedItemModel: wraps the item's own model for a custom item renderer.
package com.simibubi.create.foundation.item.render;

import net.minecraft.client.resources.model.BakedModel;

public class CustomRenderedItemModel {
    private final BakedModel originalModel;

    public CustomRenderedItemModel(BakedModel originalModel) {
        this.originalModel = originalModel;
    }

    // Null when the item has no model file.
    public BakedModel getOriginalModel() {
        return originalModel;
    }
}
