// Stand-in for a loader's mixin service bootstrap.
package standin.mixin;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandInMixinBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "StandIn"; }
    @Override public String getServiceClassName() { return StandInMixinService.class.getName(); }
    @Override public void bootstrap() {}
}
