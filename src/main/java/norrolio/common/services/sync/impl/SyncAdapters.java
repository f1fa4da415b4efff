package norrolio.common.services.sync.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import norrolio.common.services.sync.SyncAdapter;
import norrolio.common.services.sync.SyncAdapterProvider;

/**
 * Process-wide registry of the adapters SyncIntentService runs, in the order they were added.
 * Broadcasts name adapters by class, so one adapter is kept per class; a later one replaces it.
 */
public final class SyncAdapters implements SyncAdapterProvider {
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final SyncAdapters instance = new SyncAdapters();
    private final Map adapters = new LinkedHashMap();

    private SyncAdapters() {
    }

    public static SyncAdapters getInstance() {
        return instance;
    }

    /**
     * The same instance as getInstance, seen only through the provider interface.
     */
    public static SyncAdapterProvider getProvider() {
        return instance;
    }

    public final synchronized void addAdapter(SyncAdapter adapter) {
        // Replacing an adapter of a class already present keeps that class's first place in the
        // order.
        adapters.put(adapter.getClass(), adapter);
    }

    /**
     * A copy, so a sync can run while adapters are being added.
     */
    public final synchronized Collection getAdapters() {
        return new ArrayList(adapters.values());
    }
}
