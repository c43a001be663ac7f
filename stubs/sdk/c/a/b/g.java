// Stand-in for the Branch SDK's error, under the obfuscated name the app uses (c.a.b.g).
package c.a.b;

public class g {
    private final String message;

    public g(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
