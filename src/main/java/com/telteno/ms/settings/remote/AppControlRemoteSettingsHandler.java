/*
 * Applies remote application-control settings: a feature switch under /Value, and a blacklist
 * under /Blacklist that may arrive as add, delete or replace operations. The constructor registers
 * a separate time-limit item for each operation. setFromNode routes each incoming node to the item
 * for its path and operation. applySettings then toggles application control, and afterwards
 * removes, adds and replaces rules in that order.
 */
package com.telteno.ms.settings.remote;

import app.core.AppAccessManager;
import app.core.FeatureSettings;
import app.core.TimeLimitSetting;

import org.w3c.dom.Node;

public class AppControlRemoteSettingsHandler extends FeatureRemoteSettingHandler {
    private final String blacklistPath = "/Blacklist";

    public AppControlRemoteSettingsHandler() {
        // putItem stores replace keys in itemsByPath and the other operations in itemsByKey, so
        // the three blacklist items do not overwrite each other.
        putItem(new SettingKey("/Value", RemoteSettingsWorker.NodeElement.NODE_REPLACE), new TimeLimitSetting.IntegerSetting());

        putItem(new SettingKey("/Blacklist", RemoteSettingsWorker.NodeElement.NODE_DELETE), new TimeLimitSetting.TimeLimitList());

        putItem(new SettingKey("/Blacklist", RemoteSettingsWorker.NodeElement.NODE_ADD), new TimeLimitSetting.TimeLimitList());

        putItem(new SettingKey("/Blacklist", RemoteSettingsWorker.NodeElement.NODE_REPLACE), new TimeLimitSetting.TimeLimitList());
    }

    @Override
    final boolean applySettings() {
        boolean result = false;
        AppAccessManager appControlHelper = FeatureSettings.getInstance().getAppControlHelper();
        TimeLimitSetting.IntegerSetting valueItem = (TimeLimitSetting.IntegerSetting) getItem("/Value", RemoteSettingsWorker.NodeElement.NODE_REPLACE);
        if (valueItem != null && valueItem.value != null) {
            boolean enabled = valueItem.value.intValue() == 1;
            // Application control is toggled only when the requested state differs from the
            // tracker's current one.
            if (enabled != appControlHelper.usageTracker.isApplicationControlEnabled()) {
                appControlHelper.usageTracker.setApplicationControlEnabled(enabled);
                result = true;
            }
        }
        TimeLimitSetting.TimeLimitList deleteItem = (TimeLimitSetting.TimeLimitList) getItem("/Blacklist", RemoteSettingsWorker.NodeElement.NODE_DELETE);
        if (deleteItem != null) {
            // Each list call is on the left of ||, so every operation runs even after an earlier
            // one reported a change.
            result = deleteItem.removeRules() || result;
        }
        TimeLimitSetting.TimeLimitList addItem = (TimeLimitSetting.TimeLimitList) getItem("/Blacklist", RemoteSettingsWorker.NodeElement.NODE_ADD);
        if (addItem != null) {
            result = addItem.saveRules() || result;
        }
        TimeLimitSetting.TimeLimitList replaceItem = (TimeLimitSetting.TimeLimitList) getItem("/Blacklist", RemoteSettingsWorker.NodeElement.NODE_REPLACE);
        if (replaceItem != null) {
            result = replaceItem.saveRules() || result;
        }
        return result;
    }

    @Override
    final void setFromNode(String path, Node node, RemoteSettingsWorker.NodeElement element) {
        // Nodes for any other operation are ignored.
        if (element != RemoteSettingsWorker.NodeElement.NODE_ADD
                && element != RemoteSettingsWorker.NodeElement.NODE_DELETE
                && element != RemoteSettingsWorker.NodeElement.NODE_REPLACE) {
            return;
        }
        TimeLimitSetting item = (TimeLimitSetting) getItem(toBasePath(path), element);
        if (item == null) {
            return;
        }
        if (path.endsWith("/Editable")) {
            // The editable flag is read only from a replace node. For add or delete it is passed
            // null, which setEnabledFromString ignores.
            item.setEnabledFromString(node != null && element == RemoteSettingsWorker.NodeElement.NODE_REPLACE
                    ? node.getTextContent().trim() : null);
            return;
        }
        // The boolean tells the list whether the node holds rules to remove rather than rules to
        // store.
        item.parseNode(node, element == RemoteSettingsWorker.NodeElement.NODE_DELETE);
    }
}
