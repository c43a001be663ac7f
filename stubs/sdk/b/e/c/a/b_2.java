// Stand-in for Firebase Dynamic Links' entry class, under the obfuscated name the app uses
// (b.e.c.a.b_2): b() = the instance, a() = a new link builder.
package b.e.c.a;

public class b_2 {
    private static b_2 instance;

    private b_2() {
    }

    public static synchronized b_2 b() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public a_2 a() {
        return new a_2();
    }
}
