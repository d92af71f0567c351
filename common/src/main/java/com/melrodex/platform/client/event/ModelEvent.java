package com.melrodex.platform.client.event;

import com.melrodex.platform.client.StandaloneModels;

/** Namespace for model events. */
@SuppressWarnings("unused")
public final class ModelEvent {
    private ModelEvent() {}

    /** Registers additional standalone models to be loaded. */
    public interface RegisterAdditional {
        /**
         * Each key names one standalone model to be loaded along with the rest.
         */
        void register(StandaloneModels.Key key);
    }
}
