// Stand-in for Simulated's SimSoundEvents: the plunger launcher's sounds.
package dev.simulated_team.simulated.index;

import dev.simulated_team.simulated.Simulated;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class SimSoundEvents {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, Simulated.MOD_ID);

    public static final DeferredHolder<SoundEvent, SoundEvent> PLUNGER_LAUNCH = sound("plunger_launch");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLUNGER_PLACE = sound("plunger_place");

    private static DeferredHolder<SoundEvent, SoundEvent> sound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(Simulated.path(name)));
    }
}
