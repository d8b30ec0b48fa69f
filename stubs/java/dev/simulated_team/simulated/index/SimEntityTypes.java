// Stand-in for Simulated's SimEntityTypes: the launched plunger entity type.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.Simulated;
import dev.simulated_team.simulated.content.entities.launched_plunger.LaunchedPlungerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SimEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, Simulated.MOD_ID);

    public static final DeferredHolder<EntityType<?>, EntityType<LaunchedPlungerEntity>> LAUNCHED_PLUNGER =
            ENTITY_TYPES.register("launched_plunger", () -> EntityType.Builder.<LaunchedPlungerEntity>of(LaunchedPlungerEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(10).updateInterval(1).build("launched_plunger"));
}
