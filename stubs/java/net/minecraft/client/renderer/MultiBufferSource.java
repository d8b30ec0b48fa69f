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

    static BufferSource immediate() {
        return new BufferSource();
    }

    // Keeps every getBuffer request and every buffer it handed out, also after endBatch.
    class BufferSource implements MultiBufferSource {
        public final List<RenderType> requested = new ArrayList<>();
        public final List<BufferBuilder> builders = new ArrayList<>();
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        public int batchesEnded;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            requested.add(type);
            return open.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder(t);
                builders.add(b);
                return b;
            });
        }

        // Ends the open batches: later requests get fresh buffers.
        public void endBatch() {
            open.clear();
            batchesEnded++;
        }

        // Every buffer handed out for this render type, oldest first.
        public List<BufferBuilder> buffers(RenderType type) {
            return builders.stream().filter(b -> b.renderType == type).toList();
        }

        public void clear() {
            requested.clear();
            builders.clear();
            open.clear();
            batchesEnded = 0;
        }
    }
}
