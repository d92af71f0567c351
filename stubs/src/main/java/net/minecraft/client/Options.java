// Stand-in for Minecraft's Options: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_LEFT_SHIFT, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyDrop = new KeyMapping("key.drop", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_Q, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_F, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_E, KeyMapping.Category.INVENTORY);
    /** Keys 1 to 9: the hotbar slots. */
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
    private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("screenEffectScale", 1.0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Every option keeps these defaults; unlike Minecraft's Options, nothing is loaded from or
     * saved to options.txt.
     */
    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), InputConstants.Type.KEYBOARD, GLFW.GLFW_KEY_1 + i, KeyMapping.Category.GAMEPLAY);
        }
    }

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
