/*
 * Flags a plunger entity reports when cast: test dart, swing dart, off-hand hook.
 */
package com.telnotor.gancho;

public interface TestDartAccess {
    boolean addonGancho$isTestDart();

    boolean addonGancho$isSwingDart();

    boolean addonGancho$isOffHandHook();
}
