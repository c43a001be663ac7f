// Stand-in for the Firebase task completion listener, under the obfuscated name the app
// implements (b.e.b.b.c.a_2; a(task) = the task has completed).
package b.e.b.b.c;

public interface a_2<T> {
    void a(e_2<T> task);
}
