// Stand-in for an unidentified library that no registry here serves (obfuscated as n6.a_2, set up by App.onCreate): keeps the application it is set up with.
package n6;

import android.app.Application;

public final class a_2 {
    private static Application application;

    private a_2() {
    }

    public static void a(Application app) {
        application = app;
    }
}
