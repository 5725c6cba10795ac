// Stand-in for an unidentified session library that no registry here serves (App.onCreate registers with it): a registry of session callbacks.
package sessions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionRegistry {
    public static final SessionRegistry INSTANCE = new SessionRegistry();

    private final List<Callbacks> callbacks = new CopyOnWriteArrayList<>();

    private SessionRegistry() {
    }

    public void register(Callbacks sessionCallbacks) {
        callbacks.add(sessionCallbacks);
    }

    /** Session callbacks; the app's own overrides none. */
    public abstract static class Callbacks {
    }
}
