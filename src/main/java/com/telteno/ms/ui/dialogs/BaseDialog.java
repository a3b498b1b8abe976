package com.telteno.ms.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.core.DialogFragmentBase;
import app.core.Activity2;
import app.core.BaseFragment;
import app.core.FragmentManager;

/**
 * A base class for dialogs.
 * 
 * BaseDialog must be used if your dialog is going to return data back to the Activity2 or parent Fragment.
 * 
 * When you dismiss the dialog, you need to call following method to return data back to the caller before returning:
 * <li> To dismiss just with a result code:<br> <code> setResultCode(int) </code>
 * <li> To set both result and data:<br> <code> setResultWithData(Bundle) </code>
 *
 */
public abstract class BaseDialog extends DialogFragmentBase {

	/**
	 * Result data callback interface.
	 *
	 */
	public interface DialogResultListener {
		/**
		 * Result data arrived.
		 * @param tag Tag of the dialog, that return the data.
		 * @param resultCode result code that was set using {@link BaseDialog#setResultCode(int)} or {@link BaseDialog#setResultWithData(Bundle)}.
		 * @param resultData Arbitrary result data. May be null.
		 */
		void onDialogResult(String tag, int resultCode, Bundle resultData);
	}

	/**
	 * Keys that carry the chosen result across recreation, so a rebuilt dialog reports what was
	 * picked before.
	 */
	private final static String EXTRA_RESULT_CODE = "BaseDialog.extra.result.code";
	private final static String EXTRA_RESULT_DATA = "BaseDialog.extra.result.data";
	
	/** Optional result code */
	protected int resultCode = DialogInterface.BUTTON_NEGATIVE;

	private Bundle resultData = null;

	/**
	 * Reset on every show(). Nothing in this class sets it true.
	 */
	public boolean dismissedFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(savedInstanceState != null){
			// A missing key gives 0 here, not the BUTTON_NEGATIVE default.
			resultCode = savedInstanceState.getInt(EXTRA_RESULT_CODE);
			resultData = savedInstanceState.getBundle(EXTRA_RESULT_DATA);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// can not be cancelled by touching outside dialog
		if (getDialog() != null) {
			getDialog().setCanceledOnTouchOutside(false);
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putInt(EXTRA_RESULT_CODE, resultCode);
		outState.putBundle(EXTRA_RESULT_DATA, resultData);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onDestroyView() {
	    // drop the dismiss message of a retained dialog
	    if (getDialog() != null && getRetainInstance()) {
	      // A retained dialog outlives its view. Clearing the dismiss message keeps view teardown,
	      // e.g. on rotation, from dismissing it.
	      getDialog().setDismissMessage(null);
	    }

	    super.onDestroyView();
	}

	/**
	 * Show dialog.
	 * @param fm Fragment manager.
	 * @param tag The tag for this dialog to identify it.
	 */
	@Override
	public void show(FragmentManager fm, String tag) {
		dismissedFlag = false;
		// A fragment already holding this tag blocks a second show, so each concurrent dialog
		// needs its own tag.
		if (fm.findFragmentByTag(tag) == null) {
			super.show(fm, tag);
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// report the result only while the dialog is added and not being removed.
		if (isAdded() && !isRemoving()) {
			// looking for DialogResultListener among the parent fragments.
			Object listener = null;
			BaseFragment f = getParentFragment();
			// The nearest parent fragment implementing DialogResultListener wins. The activity is
			// used only if none does.
			while (f != null) {
				if (DialogResultListener.class.isAssignableFrom(f.getClass())) {
					listener = f;
					break;
				}
				f = f.getParentFragment();
			}
			
			// fall back to the activity
			if (listener == null) {
				Activity2 activity = getActivity();
				listener = (activity != null && DialogResultListener.class.isAssignableFrom(activity.getClass())) ? activity : null;
			}
				
			// notify listener
			DialogResultListener resultListener = (DialogResultListener)listener;
			if (resultListener != null) {
				// Delivered once per dismissal, before super.onDismiss. With no listener the
				// result is dropped.
				resultListener.onDialogResult(getTag(), resultCode, resultData);
			}
		}
		
		super.onDismiss(dialog);

	}

	/**
	 * Set dialog result code.
	 * @param resultCode Result code.
	 */
	protected final void setResultCode(int resultCode) {
		this.resultCode = resultCode;
		// Clears data, so order matters. Calling setResultWithData after this keeps the data; the
		// reverse drops it.
		resultData = null;
	}
	
	/**
	 * Set dialog resultCode as {@link Activity#RESULT_OK} and set the result data.
	 * @param data Result data.
	 */
	protected final void setResultWithData(Bundle data) {
		// RESULT_OK is -1, distinct from BUTTON_NEGATIVE (-2), so listeners can tell them apart.
		resultCode = Activity.RESULT_OK;
		resultData = data;
	}
}
