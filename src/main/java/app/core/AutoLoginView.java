package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Account login panel in the title bar, bound to a tab's login controller. The controller's
 * attempts field holds its state: 0 idle, 1 failed, 2 in progress.
 */
public class AutoLoginView extends LinearLayout implements View.OnClickListener,
																  AccountTokenCallback.CompletionCallback
{
	private Spinner accountSpinner;
	private Button loginButton;
	private ProgressBar progressBar;
	private TextView errorText;
	private ToolbarContainer titleBar;
	private View closeButton;
	private ArrayAdapter<String> accountAdapter;
	private AccountTokenCallback loginController;

	public AutoLoginView(Context context)
	{
		super(context);
	}
	

	public AutoLoginView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	

	public AutoLoginView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	
	/**
	 * All five views must exist in the inflated layout; the login and close buttons are
	 * dereferenced here.
	 */
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		accountSpinner = (Spinner) findViewById(com.telteno.ms.telteno_pc.R.id.autologin_account);
		
		loginButton = (Button) findViewById(com.telteno.ms.telteno_pc.R.id.autologin_login);
		loginButton.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(com.telteno.ms.telteno_pc.R.id.autologin_progress);
		
		errorText = (TextView) findViewById(com.telteno.ms.telteno_pc.R.id.autologin_error);
		
		closeButton = findViewById(com.telteno.ms.telteno_pc.R.id.autologin_close);
		closeButton.setOnClickListener(this);
	}
	

	/**
	 * Must be set before bindState or a close click, since both dereference it.
	 */
	public void setTitleBar(ToolbarContainer titleBar)
	{
		this.titleBar = titleBar;
	}
	

	public void onClick(View v)
	{
		if (closeButton == v)
		{
			// Clearing the tab's reference as well means a later bindState for that tab hides the
			// panel instead of showing it.
			if (loginController != null)
			{
				// detach the controller from its tab
				loginController.tab.pendingSave = null;
				loginController = null;
			}
			titleBar.hideAccount(true);
		}
		else if (loginButton == v && loginController != null)
		{
			accountSpinner.setEnabled(false);
			loginButton.setEnabled(false);
			progressBar.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			
			AccountTokenCallback controller = loginController;
			// The spinner position indexes controller.accounts directly, so getAccountNames must
			// list the names in the same order.
			int position = accountSpinner.getSelectedItemPosition();
			// state 2: login in progress
			controller.attempts = 2;
			controller.completionCallback = this;
			// The controls stay disabled until onComplete re-enables them.
			controller.accountManager.getAuthToken(controller.accounts[position], controller.authTokenType,
					null, controller.activity, controller, null);
		}
	}
	

	public final void bindState(BrowserTab tab, boolean animate)
	{
		AccountTokenCallback callback = tab.pendingSave;
		if (callback != null)
		{
			loginController = callback;
			
			// Spinner items are inflated in Holo Light whatever the surrounding context's theme
			// is.
			ContextThemeWrapper wrapper = new ContextThemeWrapper(mContext,
					android.R.style.Theme_Holo_Light);
			
			accountAdapter = new ArrayAdapter<String>(wrapper, android.R.layout.simple_spinner_item, callback.getAccountNames());

			accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(accountAdapter);
			accountSpinner.setSelection(0);
			accountSpinner.setEnabled(true);
			loginButton.setEnabled(true);
			
			// Reset to the idle look first; the switch then applies only what differs for the
			// stored state.
			progressBar.setVisibility(View.INVISIBLE);
			errorText.setVisibility(View.GONE);
			switch (callback.attempts)
			{
				// Any state outside 0 to 2 is rejected.
				default:
					throw new IllegalStateException();

				case 1:
					progressBar.setVisibility(View.INVISIBLE);
					errorText.setVisibility(View.VISIBLE);
					break;

				case 0:
					break;

				case 2:
					accountSpinner.setEnabled(false);
					loginButton.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					break;
			}
			titleBar.showAccount(animate);
		}
		else
		{
			titleBar.hideAccount(animate);
		}
	}

	public final void onComplete()
	{
		accountSpinner.setEnabled(true);
		loginButton.setEnabled(true);
		progressBar.setVisibility(View.INVISIBLE);
		errorText.setVisibility(View.VISIBLE);
	}
}
