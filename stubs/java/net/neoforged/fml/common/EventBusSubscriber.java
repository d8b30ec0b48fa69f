// Stand-in for NeoForge's net.neoforged.fml.common.EventBusSubscriber: a class whose static @SubscribeEvent
// methods standin.ModLoader registers on the mod's bus or the game bus.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    // The sides to register on.
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    // The owning mod; blank means the mod of the file it is in.
    String modid() default "";

    Bus bus() default Bus.GAME;

    enum Bus {
        // NeoForge.EVENT_BUS
        GAME,
        // the mod's own bus
        MOD
    }
}
