// Stand-in for a piece of the outside bar-chart library (renamed in this app; no reachable registry serves it).
// Colour list helpers.
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ColorHelper {

    private ColorHelper() {
    }

    public static List<Integer> createColors(int[] colors) {
        ArrayList<Integer> list = new ArrayList<>(colors.length);
        for (int color : colors) {
            list.add(color);
        }
        return list;
    }
}
