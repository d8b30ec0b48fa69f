package com.telnotor.gancho.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Shared client-side swing aim state for the main and off hand.
 */
public final class SwingFocus {
    /** Main-/off-hand swing's aim point, or null when unset. */
    public static volatile Vec3 mainFocus = null;
    /**
     * Off-hand counterparts; each field is volatile on its own, so a focus and its spool are not
     * read together atomically.
     */
    public static volatile Vec3 offFocus = null;
    /** Main-/off-hand swing's aim direction, or null when unset. */
    public static volatile Vector3f mainSpool = null;
    public static volatile Vector3f offSpool = null;

    private SwingFocus() {}
}
