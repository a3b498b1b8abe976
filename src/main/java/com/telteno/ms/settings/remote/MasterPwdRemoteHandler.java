/*
 * Applies a remotely sent master password and its salt. Both paths share one
 * RemoteMasterPasswordItem, whose salt is a nested string item, so the value and salt from one
 * request meet in applySettings. The value "0" asks to remove the password, and any other value
 * replaces it together with the salt. A request that lacks the editable flag or a salt is not
 * applied and sets changed instead.
 */
package com.telteno.ms.settings.remote;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.FSMSPasswordUtility;
import com.telteno.ms.settings.RemoteAppSettingItem;

public class MasterPwdRemoteHandler extends FeatureRemoteSettingHandler {
    private final String saltPath = "/Salt";
    private final String disabledValue = "0";

    public MasterPwdRemoteHandler() {
        RemoteMasterPasswordItem masterPwdItem = new RemoteMasterPasswordItem();
        this.itemsByPath.put("/Value", masterPwdItem);
        // The salt path gets the nested item, so setFromNode fills the salt inside the same object
        // that holds the password.
        this.itemsByPath.put("/Salt", masterPwdItem.saltItem);
    }

    @Override
    final boolean applySettings() {
        boolean result = false;
        RemoteMasterPasswordItem item = (RemoteMasterPasswordItem) this.itemsByPath.get("/Value");
        if (item != null) {
            if (item.value != null) {
                // Without an editable flag the request is refused before anything is written,
                // including the flag itself.
                if (item.enabled == null) {
                    this.changed = true;
                    return false;
                }
                if ("0".equals(item.value)) {
                    // Removal happens only when the item is marked editable; otherwise changed is
                    // set and nothing is written.
                    if (!item.enabled.booleanValue()) {
                        this.changed = true;
                        return false;
                    }
                    if (FSMSPasswordUtility.isPasswordSet()) {
                        result = true;
                        FSMSPasswordUtility.changePassword(null, null);
                    }
                } else if (item.saltItem.value != null) {
                    String oldSalt = ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SHARED_MASTER_PASSWORD_SALT);
                    String oldPwd = ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SHARED_MASTER_PASSWORD);

                    // The password is rewritten only when either the value or the salt differs
                    // from the stored pair.
                    if ((!item.value.equals(oldPwd)) || (!((String) item.saltItem.value).equals(oldSalt))) {
                        result = true;
                        FSMSPasswordUtility.changePassword(item.value, (String) item.saltItem.value);
                    }
                } else {
                    // A new password sent without a salt is refused.
                    this.changed = true;
                }
            }

            if (item.applySettings()) {
                result = true;
            }
        }
        return result;
    }

    class RemoteMasterPasswordItem extends RemoteAppSettingItem.RemoteAppSettingStringItem {
        private final RemoteAppSettingItem.RemoteAppSettingStringItem saltItem;

        public RemoteMasterPasswordItem() {
            super(ApplicationSettings.Key.SHARED_MASTER_PASSWORD);
            // The salt item is given no settings key of its own.
            this.saltItem = new RemoteAppSettingItem.RemoteAppSettingStringItem(null);
        }
    }
}
