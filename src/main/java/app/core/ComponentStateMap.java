package app.core;

import java.util.HashMap;

/**
 * Maps a flattened "package/class" component name to whether it is exempt (see ExemptComponents).
 */
final class ComponentStateMap extends HashMap<String, Boolean>
{
    ComponentStateMap(byte unused)
    {
        super();
    }
}
