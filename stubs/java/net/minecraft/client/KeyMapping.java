// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a key binding whose state tests can set.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;

    public KeyMapping(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }

    @Override
    public String toString() { return name; }
}
