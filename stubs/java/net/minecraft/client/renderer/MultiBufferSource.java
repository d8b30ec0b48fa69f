// Stand-in for Minecraft's MultiBufferSource: hands out one recording buffer per render type.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    // Keeps every buffer it handed out, also after endBatch.
    class BufferSource implements MultiBufferSource {
        public final List<BufferBuilder> builders = new ArrayList<>();
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return open.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder(t);
                builders.add(b);
                return b;
            });
        }

        // Ends the open batches: later requests get fresh buffers.
        public void endBatch() {
            open.clear();
        }

        // Every buffer handed out for this render type, oldest first.
        public List<BufferBuilder> buffers(RenderType type) {
            return builders.stream().filter(b -> b.renderType == type).toList();
        }
    }
}
