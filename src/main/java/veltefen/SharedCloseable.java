package veltefen;

import java.io.Closeable;

public final class SharedCloseable implements Closeable {
    public static final SharedCloseable shared = new SharedCloseable(false, null);

    public SharedCloseable(boolean z, CloseListener sharedLifecycleCallback) {
    }

    /**
     * Does nothing, and the constructor keeps no arguments, so closing the shared instance never
     * affects other users.
     */
    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    // Always hands out the single shared instance, ignoring the arguments.
    public static SharedCloseable getShared(boolean z, Options options) {
        return shared;
    }
}
