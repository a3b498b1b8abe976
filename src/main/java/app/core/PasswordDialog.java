package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telteno.ms.telteno_pc.R;

/**
 * Asks for the user name and password of a site's HTTP authentication. "Done" on the keyboard
 * in the password field signs in.
 */
final class PasswordDialog {
    /** Told what the user answered. */
    interface Listener {
        void onSignIn(String username, String password);

        void onCancel();
    }

    final AlertDialog alertDialog;

    PasswordDialog(Context context, String host, String realm, final Listener listener) {
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText user = new EditText(context);
        user.setHint(R.string.username);
        final EditText password = new EditText(context);
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        fields.addView(user);
        fields.addView(password);
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.sign_in_to, host, realm))
                .setView(fields)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSignIn(user.getText().toString(), password.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .create();
        password.setOnEditorActionListener(new ImeDoneListener(this));
    }

    final void show() {
        alertDialog.show();
    }
}
