// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, hands, falling and walking physics.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final Map<EquipmentSlot, ItemStack> handItems = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    protected boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH_ID, getMaxHealth());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        aiStep();
    }

    // Runs the walking physics on the side that controls this entity.
    public void aiStep() {
        if (isControlledByLocalInstance()) travel(Vec3.ZERO);
    }

    // Moves by the motion, then gravity 0.08 and drag (0.98 vertical, 0.91 in air or 0.546 on ground).
    public void travel(Vec3 input) {
        // The input is ignored and the ground friction is always 0.6, where Minecraft moves the
        // entity by the input and reads the friction of the block below it, so ice is slipperier
        // there.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double vy = isNoGravity() ? v.y : v.y - 0.08;
        setDeltaMovement(v.x * friction, vy * 0.98F, v.z * friction);
    }

    // ---- health

    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return entityData.get(DATA_HEALTH_ID); }
    public void setHealth(float h) { entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(h, getMaxHealth()))); }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    // Server side only: takes the damage and dies at zero health.
    public boolean hurt(DamageSource source, float amount) {
        // The full amount is taken off health here, with no armor reduction and no invulnerability
        // ticks between hits as in Minecraft.
        if (level().isClientSide || dead || amount <= 0) return false;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    // Posts LivingDeathEvent; a canceled death keeps the entity alive.
    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) return;
        dead = true;
        // Minecraft keeps a dead mob for a death animation of about twenty ticks before removing
        // it, while this stub discards it at once.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    // Posts LivingFallEvent; unless canceled, hurts by the blocks fallen past three.
    @Override
    public boolean causeFallDamage(float distance, float multiplier) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        // The three-block margin is fixed here, where Minecraft reads it from the safe fall
        // distance attribute.
        int damage = (int) Math.max(0, Math.ceil((event.getDistance() - 3.0F) * multiplier));
        return damage > 0 && hurt(DamageSource.FALL, damage);
    }

    // ---- hands

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return handItems.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { handItems.put(slot, stack); }

    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public boolean isHolding(Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    /**
     * Always the right arm here, where a Minecraft player's main arm follows its setting.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }
}
