/*
 * Renders the mochi usagi with the baked model, a 0.3 shadow radius and one fixed texture. It
 * keeps a reference to the entity in the render state, because the model reads the entity's flags
 * directly while posing.
 */
package com.melrodex.client.render.entity;

import com.melrodex.MelroDex;
import com.melrodex.entity.MochiUsagiEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

public class MochiUsagiRenderer extends MobRenderer<MochiUsagiEntity, MochiUsagiRenderer.State, MochiUsagiModel> {
    private static final Identifier TEXTURE = MelroDex.id("textures/entity/mochi_usagi.png");

    public MochiUsagiRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MochiUsagiModel(ctx.bakeLayer(MochiUsagiModel.LAYER)), 0.3F);
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(MochiUsagiEntity usagi, State state, float partialTick) {
        super.extractRenderState(usagi, state, partialTick);
        // The model reads ear twitch, sitting, usu, dizzy and sulking data from this reference, so
        // it is set again every frame.
        state.entity = usagi;
    }

    @Override
    public Identifier getTextureLocation(State state) {
        return TEXTURE;
    }

    /**
     * This is the vanilla living render state plus the live entity.
     */
    public static class State extends LivingEntityRenderState {
        public MochiUsagiEntity entity;
    }
}
