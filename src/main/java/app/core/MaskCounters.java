/*
 * Six counters for the mask values 0, 1, 2, 4, 8 and 16, serialized by toJson into an object whose
 * keys are those numbers as strings and whose values are the counts.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class MaskCounters
{
    long mask16Count;
    long mask0Count;
    long mask1Count;
    long mask2Count;
    long mask4Count;
    long mask8Count;

    public final JSONObject toJson() throws JSONException
    {
        JSONObject result = new JSONObject();

        result.put("0", this.mask0Count);
        result.put("1", this.mask1Count);
        result.put("2", this.mask2Count);
        result.put("4", this.mask4Count);
        result.put("8", this.mask8Count);
        result.put("16", this.mask16Count);

        return result;
    }
}
