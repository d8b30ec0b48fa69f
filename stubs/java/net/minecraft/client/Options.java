// Stand-in for Minecraft's net.minecraft.client.Options: the key mappings and the camera type.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward");
    public final KeyMapping keyLeft = new KeyMapping("key.left");
    public final KeyMapping keyDown = new KeyMapping("key.back");
    public final KeyMapping keyRight = new KeyMapping("key.right");
    public final KeyMapping keyJump = new KeyMapping("key.jump");
    public final KeyMapping keyShift = new KeyMapping("key.sneak");
    public final KeyMapping keyAttack = new KeyMapping("key.attack");
    public final KeyMapping keyUse = new KeyMapping("key.use");
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType t) { cameraType = t; }

    /**
     * This stub holds only these eight mappings; the game's Options also has inventory, chat and
     * hotbar keys.
     */
    public KeyMapping[] keys() {
        return new KeyMapping[] {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyAttack, keyUse};
    }
}
