// Stand-in for the Branch SDK's link properties, under the obfuscated name the app uses
// (c.a.b.b.c_2): d(String) = channel, c(String) = campaign, a(String, String) = control parameter,
// a(String) = tag. It only records what it is given.
package c.a.b.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    String channel;
    String campaign;
    final Map<String, String> controlParams = new HashMap<String, String>();
    final List<String> tags = new ArrayList<String>();

    public void d(String channel) {
        this.channel = channel;
    }

    public void c(String campaign) {
        this.campaign = campaign;
    }

    public void a(String key, String value) {
        controlParams.put(key, value);
    }

    public void a(String tag) {
        tags.add(tag);
    }
}
