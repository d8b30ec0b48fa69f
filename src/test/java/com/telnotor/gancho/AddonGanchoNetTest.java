/*
 * Sends one instance of each addon payload through the codec registered for its type id and checks
 * the recorded direction and version string. The final count ties the thirteen cases here to the
 * thirteen ids registered under the addon namespace, so a payload registered without a case fails
 * the count.
 */
package com.telnotor.gancho;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telnotor.gancho.AddonGanchoNet.*;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Game;

/** J2: every payload registered by AddonGanchoNet.register crosses a buffer unchanged, on its own side. */
class AddonGanchoNetTest {

    @Test
    void everyPayloadCrossesItsCodecUnchangedOnItsSide() {
        Game.start();
        // One chain of negative, fractional and very small coordinates, shared by the owner_wrap
        // and ship-rope payloads.
        List<Vec3> chain = List.of(new Vec3(1.5, -2, 3.25), new Vec3(0, 64, -7.5), new Vec3(1e-3, 2, 3));
        // true means client to server; ten payloads here plus three below make the thirteen
        // counted at the end.
        check(true, new PlacePayload(3, 7, 0.25f), new RemovePayload(9), new RidePayload(4, 0.75f, -90f),
                new RemoveCablePayload(1, 2), new GrabHandPayload(-1), new DetachSwingPayload(12),
                new ReelHookPayload(5, 1.5, -2.25, 3, 10.5, true), new SwingReelPayload(-1),
                new FireOffHandPayload(), new OwnerWrapPayload(6, chain));
        check(false, new HandLinkPayload(UUID.randomUUID(), UUID.randomUUID(), true),
                new SwingShipRopePayload(8, 12.5, chain), new HookIdsPayload(3, -1));
        assertEquals(13, PayloadRegistrar.PAYLOADS.keySet().stream()
                .filter(id -> id.getNamespace().equals(AddonGancho.MODID)).count());
    }

    @SuppressWarnings("unchecked")
    private static void check(boolean toServer, CustomPacketPayload... payloads) {
        for (CustomPacketPayload p : payloads) {
            // The unchecked cast lets the registered codec encode and decode the concrete payload
            // instance.
            var reg = (PayloadRegistrar.Payload<CustomPacketPayload>) PayloadRegistrar.PAYLOADS.get(p.type().id());
            assertEquals(toServer, reg.toServer(), p.type().id() + " side");
            assertEquals("1", reg.version());
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            reg.codec().encode(buf, p);
            // The decoded value must compare equal and use up every written byte, so an extra or
            // missing field fails.
            assertEquals(p, reg.codec().decode(buf));
            assertEquals(0, buf.readableBytes());
        }
    }
}
