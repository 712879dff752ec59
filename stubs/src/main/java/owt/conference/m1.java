/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated stream settings, b = video capabilities. */
package owt.conference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class m1 {
    public static class b_2 {
        public List<HashMap<String, Integer>> b = new ArrayList<>();
        public List<Integer> c = new ArrayList<>();
        public List<Double> d = new ArrayList<>();
    }

    public b_2 b = new b_2();
}
