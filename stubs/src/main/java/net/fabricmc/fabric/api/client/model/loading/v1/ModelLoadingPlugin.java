// Stand-in for Fabric's ModelLoadingPlugin: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;

@FunctionalInterface
public interface ModelLoadingPlugin {
    List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

    static void register(ModelLoadingPlugin plugin) { PLUGINS.add(plugin); }

    void initialize(Context context);

    interface Context {
        <T> void addModel(ExtraModelKey<T> key, SimpleUnbakedExtraModel<T> model);
    }
}
