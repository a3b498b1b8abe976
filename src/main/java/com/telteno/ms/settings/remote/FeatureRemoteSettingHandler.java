/*
 * Base for per-feature remote setting handlers. Subclasses register items keyed by setting path.
 * setFromNode receives each parsed node with its path and operation, looks up the item by base
 * path, and stores either the editable flag or the value in it. The subclass's applySettings then
 * writes the collected items to the device. Replace items live in itemsByPath, keyed by path
 * alone, while other operations live in itemsByKey, keyed by path and operation together, and
 * getItem and putItem both pick the map by that rule.
 */
package com.telteno.ms.settings.remote;

import java.util.HashMap;

import org.w3c.dom.Node;

public abstract class FeatureRemoteSettingHandler {
    private String valuePath = "/Value";
    private String editablePath = "/Editable";
    private int defaultValue = 1;
    /**
     * Set by subclasses when a request could not be applied as sent; read back through isChanged.
     */
    protected boolean changed = false;

    protected final HashMap<String, RemoteSettingItem<?>> itemsByPath = new HashMap<>();

    private HashMap<SettingKey, RemoteSettingItem<?>> itemsByKey = new HashMap<>();

    protected FeatureRemoteSettingHandler() {}

    protected final RemoteSettingItem<?> getItem(String key, RemoteSettingsWorker.NodeElement element) {
        if (element == RemoteSettingsWorker.NodeElement.NODE_REPLACE)
            return this.itemsByPath.get(key);
        return this.itemsByKey.get(new SettingKey(key, element));
    }

    protected final void putItem(SettingKey key, RemoteSettingItem<?> item) {
        if (key.element == RemoteSettingsWorker.NodeElement.NODE_REPLACE) {
            this.itemsByPath.put(key.path, item);
        } else {
            this.itemsByKey.put(key, item);
        }
    }

    /**
     * Example: "1" gives 1 and "0" gives 0, while "2", "-1", "x", "" or null give null.
     */
    public static final Integer parseFlag(String s) {
        Integer val = null;
        if ((s != null) && (s.length() > 0)) {
            try {
                val = Integer.parseInt(s);

                if ((val.intValue() < 0) || (val.intValue() > 1))
                    val = null;
            } catch (NumberFormatException localNumberFormatException) {}
        }
        return val;
    }

    // Strips the value or editable suffix to get the setting's base path
    protected static String toBasePath(String path) {
        // Examples: "/Value" and "/Editable" both give "/Value"; "/Scheduled/Time/Value" gives
        // "/Scheduled/Time"; "/Blacklist" is returned unchanged.
        if (("/Editable".equals(path)) || ("/Value".equals(path)))
            return "/Value";
        if (path.contains("/Value"))
            return path.replaceAll("/Value", "");
        if (path.contains("/Editable"))
            return path.replaceAll("/Editable", "");
        return path;
    }

    void setFromNode(String path, Node node, RemoteSettingsWorker.NodeElement element) {
        String value = null;

        if (node != null) {
            value = node.getTextContent().trim();
        }
        RemoteSettingItem<?> item = getItem(toBasePath(path), element);
        if (item != null) {
            // A path ending in /Editable sets the item's flag; any other path is handed to the
            // item's own value parser.
            if (path.endsWith("/Editable")) {
                item.setEnabledFromString(value);
                return;
            }
            item.applyValue(value);
        }
    }

    final boolean isChanged() {
        return this.changed;
    }

    abstract boolean applySettings();

    public static abstract class RemoteSettingItem<E> {
        public Boolean enabled;
        public E value = null;

        public RemoteSettingItem() {}

        protected final void setEnabledFromString(String value) {
            // Only a single character "0" or "1" is accepted; anything else leaves enabled as it
            // was, which may be null.
            if ((value != null) && (value.length() == 1)) {
                try {
                    int tmp = Integer.parseInt(value);
                    if ((tmp == 0) || (tmp == 1)) {
                        this.enabled = Boolean.valueOf(tmp == 1);
                    }
                } catch (NumberFormatException localNumberFormatException) {}
            }
        }

        protected abstract boolean applyValue(String paramString);

        /**
         * Writes the item's editable flag to the settings it stands for; an item that stands for
         * no stored setting changes nothing.
         */
        public boolean applySettings() {
            return false;
        }
    }

    public class SettingKey {
        String path;
        RemoteSettingsWorker.NodeElement element;

        public SettingKey(String path, RemoteSettingsWorker.NodeElement element) {
            this.path = path;
            this.element = element;
        }

        @Override
        public String toString() {
            // The key text is the path followed by the operation's label, and both hashing and
            // equality rest on it.
            return this.path + this.element.label;
        }

        @Override
        public int hashCode() {
            return toString().hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof SettingKey) {
                // Two keys count as equal when their hash codes, taken from that text, match.
                return hashCode() == o.hashCode();
            }
            return super.equals(o);
        }
    }
}
