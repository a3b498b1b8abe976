package app.core;

import android.os.Bundle;

/**
 * Holds the {@link DialogItem} definition.
 */
class DialogSpec {

	/**
	 * A class containing a set of data required to construct a check box-
	 * style dialog.
	 */
	public static abstract class DialogItem {
		/**
		 * Gets a value indicating whether the check box is checked.
		 * 
		 * @return <code>true</code> if the check box is checked, <code>false</code> otherwise.
		 */
		protected abstract boolean isChecked();

		/**
		 * Gets a value indicating the title of this check box dialog.
		 * 
		 * @return a {@link String} representing the dialog's title.
		 */
		protected abstract String getTitle();

		/**
		 * Gets the general description that will appear as the first string in the dialog.
		 * 
		 * @return a {@link CharSequence} representing a general dialog description.
		 */
		protected abstract CharSequence getDescription();

		/**
		 * Gets the list of dialog options, one for each row
		 * 
		 * @return an array of {@link CharSequence} elements, one for each dialog option.
		 */
		protected abstract CharSequence[] getOptions();
		
		/**
		 * Gets the data extra for this item. 
		 * 
		 * @return a {@link Bundle}.
		 */
		protected abstract Bundle getExtras();
	}
}
