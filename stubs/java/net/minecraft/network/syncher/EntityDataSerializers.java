// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the serializers of synced values.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = EntityDataSerializer.forValueType(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Float> FLOAT = EntityDataSerializer.forValueType(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = EntityDataSerializer.forValueType(
            StreamCodec.of((buf, o) -> {
                buf.writeBoolean(o.isPresent());
                o.ifPresent(id -> UUIDUtil.STREAM_CODEC.encode(buf, id));
            }, buf -> buf.readBoolean() ? Optional.of(UUIDUtil.STREAM_CODEC.decode(buf)) : Optional.empty()));
    public static final EntityDataSerializer<Direction> DIRECTION = EntityDataSerializer.forValueType(
            ByteBufCodecs.VAR_INT.map(i -> Direction.values()[i], Direction::ordinal));
    public static final EntityDataSerializer<BlockPos> BLOCK_POS = EntityDataSerializer.forValueType(
            StreamCodec.<RegistryFriendlyByteBuf, BlockPos>of((buf, p) -> {
                buf.writeInt(p.getX());
                buf.writeInt(p.getY());
                buf.writeInt(p.getZ());
            }, buf -> new BlockPos(buf.readInt(), buf.readInt(), buf.readInt())));
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() {
        @Override
        public StreamCodec<? super RegistryFriendlyByteBuf, ItemStack> codec() { return ItemStack.STREAM_CODEC; }

        @Override
        public ItemStack copy(ItemStack value) { return value.copy(); }
    };

    private EntityDataSerializers() {}
}
