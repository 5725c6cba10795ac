// Stand-in for an unidentified session library that no registry here serves (obfuscated as sb.a_2, registered with by App.onCreate): a registry of session callbacks.
package sb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class a_2 {
    public static final a_2 a = new a_2();

    private final List<a_3> callbacks = new CopyOnWriteArrayList<>();

    private a_2() {
    }

    public void a(a_3 sessionCallbacks) {
        callbacks.add(sessionCallbacks);
    }

    /** Session callbacks; the app's own overrides none. */
    public abstract static class a_3 {
    }
}
