// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (with Simulated's launched-plunger field mixed in).
package net.minecraft.world.entity.player;

import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;
import dev.simulated_team.simulated.mixin_interface.PlayerLaunchedPlungerExtension;
import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity implements PlayerLaunchedPlungerExtension {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private LaunchedPlungerEntity launchedPlunger;

    protected Player(Level level, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.uuid = uuid;
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    // Players are moved by their own client, never by the server.
    @Override
    public boolean isControlledByLocalInstance() { return false; }

    // Cooldowns tick with the player; PlayerTickEvent.Post comes at the end (both sides).
    @Override
    public void tick() {
        // Only the Post event is posted here, while NeoForge also posts PlayerTickEvent.Pre before
        // the tick.
        super.tick();
        cooldowns.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    // Right-click on an entity: PlayerInteractEvent.EntityInteract first, then the entity's own answer.
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        return target.interact(this, hand);
    }

    // Throws a stack out in front of the player (server side).
    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty() || level().isClientSide) return null;
        // The randomly flag is ignored, so the item always moves along the look direction, where
        // Minecraft throws it in a random direction when the flag is set.
        ItemEntity e = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(e);
        return e;
    }

    @Override
    public LaunchedPlungerEntity simulated$getLaunchedPlunger() { return launchedPlunger; }

    @Override
    public void simulated$setLaunchedPlunger(LaunchedPlungerEntity e) { launchedPlunger = e; }
}
