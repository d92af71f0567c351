// Stand-in for Minecraft's Options: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;


public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_E,
            KeyMapping.Category.INVENTORY);
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("screenEffectScale", 1.0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Double> screenEffectScale() {
        return screenEffectScale;
    }
}
