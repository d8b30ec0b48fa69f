// Stand-in for Sable's entry class: the companion through which the sub-levels are reached.
package dev.ryanhcode.sable;

public final class Sable {
    public static final ActiveSableCompanion HELPER = new ActiveSableCompanion();

    private Sable() {
    }
}
