// Stand-in for Minecraft's HumanoidModel: written from this mod's calls, not the real class.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<T extends HumanoidRenderState> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart rightArm;
    public final ModelPart leftArm;

    public HumanoidModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
    }

    public ModelPart getHead() {
        return head;
    }

    /**
     * Only four poses are defined; Minecraft's enum also has bow, spear, spyglass and other poses.
     */
    public enum ArmPose {
        EMPTY, ITEM, CROSSBOW_CHARGE, CROSSBOW_HOLD
    }
}
