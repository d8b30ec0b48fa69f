// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: a named-value map used for saving (no binary form).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public boolean contains(String key) { return tags.containsKey(key); }
    public void remove(String key) { tags.remove(key); }
    public boolean isEmpty() { return tags.isEmpty(); }

    public void putBoolean(String key, boolean v) { tags.put(key, v); }
    public void putInt(String key, int v) { tags.put(key, v); }
    public void putFloat(String key, float v) { tags.put(key, v); }
    public void putDouble(String key, double v) { tags.put(key, v); }
    public void putString(String key, String v) { tags.put(key, v); }
    public void put(String key, CompoundTag v) { tags.put(key, v); }

    // Stored as two longs, as the int-array form of the real game is not needed here.
    public void putUUID(String key, UUID v) { tags.put(key, new long[] {v.getMostSignificantBits(), v.getLeastSignificantBits()}); }

    public boolean hasUUID(String key) { return tags.get(key) instanceof long[] a && a.length == 2; }

    public UUID getUUID(String key) {
        long[] a = (long[]) tags.get(key);
        return new UUID(a[0], a[1]);
    }

    // Missing or mistyped numbers read as 0 / false / "" as in the real game.
    private Number num(String key) { return tags.get(key) instanceof Number n ? n : (tags.get(key) instanceof Boolean b && b ? 1 : 0); }

    public boolean getBoolean(String key) { return num(key).intValue() != 0; }
    public int getInt(String key) { return num(key).intValue(); }
    public float getFloat(String key) { return num(key).floatValue(); }
    public double getDouble(String key) { return num(key).doubleValue(); }
    public String getString(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v instanceof CompoundTag t ? t.copy() : v instanceof long[] a ? a.clone() : v));
        return c;
    }

    /**
     * Prints Java map text such as {x=1.0}, not the SNBT text the game's CompoundTag gives, such
     * as {x:1.0d}.
     */
    @Override
    public String toString() { return tags.toString(); }
}
