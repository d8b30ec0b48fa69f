// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: a dropped item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack); }

    // Falls with gravity 0.04 and drag 0.98; an emptied stack goes.
    @Override
    public void tick() {
        super.tick();
        // Minecraft's item entity also ages and despawns, has a pickup delay and merges with
        // nearby stacks, none of which this stub does.
        if (getItem().isEmpty()) {
            discard();
            return;
        }
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        double f = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * f, v.y * 0.98, v.z * f);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        CompoundTag item = new CompoundTag();
        item.putString("id", BuiltInRegistries.ITEM.getKey(getItem().getItem()).toString());
        item.putInt("count", getItem().getCount());
        tag.put("Item", item);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        CompoundTag item = tag.getCompound("Item");
        setItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.getString("id"))), item.getInt("count")));
    }
}
