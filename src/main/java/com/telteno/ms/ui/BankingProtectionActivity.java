/*
 * Explains safe banking and links onward from it. In the info text, the first underlined span
 * becomes a tappable link that shows a banking toast, and the button opens the app's
 * BrowserActivity in a new task.
 */
package com.telteno.ms.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.browser.BrowserActivity;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.ui.toasts.FsmsToastBanking;

public class BankingProtectionActivity extends BaseFullScreenActivity {
    
	private Button safeBrowserButton;
	
    protected final String resolveDialogTag(String controlId) {
		return null;
	}

	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_banking_protection);
        
        String infoText = getString(R.string.SAFE_BANKING_INFO_TEXT);
        // Html.fromHtml turns underline markup into UnderlineSpan objects, which are then looked
        // up to place the click handler.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(Html.fromHtml(infoText));
        UnderlineSpan[] spans = stringBuilder.getSpans(0, infoText.length(), UnderlineSpan.class);
        
        ClickableSpan spanListener = new ClickableSpan() {
			@Override
            public void onClick(View widget) {
				new FsmsToastBanking(MobileSecurityApplication.getInstance()).show();
            }
        };
        
        // The clickable span copies the start, end and flags of the first underlined span, so the
        // link covers exactly that text. The string resource must contain at least one underlined
        // section for spans[0] to exist.
        stringBuilder.setSpan(spanListener, stringBuilder.getSpanStart(spans[0]), stringBuilder.getSpanEnd(spans[0]), stringBuilder.getSpanFlags(spans[0]));

        TextView infoTextView = (TextView) findViewById(R.id.textViewBankingProtectionInfo);
        // Without LinkMovementMethod, the TextView does not pass taps on to the ClickableSpan.
        infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
        infoTextView.setText(stringBuilder);
        
        final BankingProtectionActivity activity = this;
        safeBrowserButton = (Button) findViewById(R.id.buttonSafeBrowser);
        safeBrowserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	MobileSecurityApplication applicationContext = MobileSecurityApplication.getInstance();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // A new task is requested so that the browser starts in its own task rather than
                // on top of this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(applicationContext, BrowserActivity.class);
        		activity.startActivity(intent);
            }
        });

    }

}
