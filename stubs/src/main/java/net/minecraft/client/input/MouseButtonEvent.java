// Stand-in for Minecraft's MouseButtonEvent: written from this mod's calls, not the real class.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
