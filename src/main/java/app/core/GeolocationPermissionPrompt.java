/*
 * A layout view that asks whether a site may use the device location. After inflation it finds the
 * message, both buttons and the remember checkbox, and attaches the share and don't-share
 * listeners. access$2600 hides the view and shows a toast if remember is checked. It then passes
 * the origin, the choice and the remember flag to permissionCallback.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.web.GeolocationPermissions;

/**
 * Custom view containing a message, buttons "Share Location, "Don't Share" and
 * "Remember" checkbox
 */
public class GeolocationPermissionPrompt extends RelativeLayout {

	TextView messageView;
	private Button shareButton;
	private Button dontShareButton;
	CheckBox rememberCheckBox;

	/**
	 * access$2600 reads origin and permissionCallback, so both must be set before either button is
	 * pressed.
	 */
	String origin;
	GeolocationPermissions.Callback permissionCallback;

	public GeolocationPermissionPrompt(Context context) {
		this(context, null);
	}

	public GeolocationPermissionPrompt(Context context, AttributeSet attribs) {
		super(context, attribs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		messageView = (TextView) findViewById(R.id.message);

		shareButton = (Button) findViewById(R.id.share_button);
		dontShareButton = (Button) findViewById(R.id.dont_share_button);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember);

		// The child views exist only after inflation, so the listeners are attached here rather
		// than in the constructors.
		shareButton.setOnClickListener(new ShareButtonListener(this));
		dontShareButton.setOnClickListener(new DontShareButtonListener(this));
	}

	// Hides the prompt, confirms a remembered choice and reports it to the callback.
	static void access$2600(GeolocationPermissionPrompt prompt, boolean allow) {
		prompt.setVisibility(View.GONE);

		boolean remember = prompt.rememberCheckBox.isChecked();
		if (remember) {
			Toast toast = Toast.makeText(prompt.getContext(),
					allow ? R.string.geolocation_permissions_prompt_toast_allowed
							: R.string.geolocation_permissions_prompt_toast_disallowed,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}

		// The callback runs whether or not remember is checked, and always after the view is
		// hidden.
		prompt.permissionCallback.invoke(prompt.origin, allow, remember);
	}

}
