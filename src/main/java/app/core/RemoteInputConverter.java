/*
 * Turns dialog items into platform RemoteInput objects, one for each item, in the same order.
 */
package app.core;

import android.app.RemoteInput;

class RemoteInputConverter {
	static android.app.RemoteInput[] toRemoteInputs(app.core.DialogSpec.DialogItem[] dialogItems) {
		// A null array gives null; an empty array gives an empty array.
		if (dialogItems == null)
			return null;

		RemoteInput[] result = new RemoteInput[dialogItems.length];
		for (int i = 0; i < dialogItems.length; ++i) {
			DialogSpec.DialogItem dialogItem = dialogItems[i];
			// The title becomes the result key, the description the label, the options the
			// choices, and the checked state the free-form input flag.
			result[i] = new RemoteInput.Builder(dialogItem.getTitle()).setLabel(dialogItem.getDescription()).setChoices(dialogItem.getOptions()).setAllowFreeFormInput(dialogItem.isChecked()).addExtras(dialogItem.getExtras()).build();
		}

		return result;
	}
}
