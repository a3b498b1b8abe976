package app.core;

import com.telteno.ms.telteno_pc.R;

/**
 * Rules of the master password (the security code) that the user chooses.
 */
public final class MasterPasswordDialog {

    /** Shortest security code the user may choose. */
    public static final int MIN_LENGTH = 5;

    private MasterPasswordDialog() {
    }

    /** The next screen that guards its content asks for the security code first. */
    public static void show() {
        com.telteno.ms.engine.SecurityCodeCache.getInstance().codeRequired = true;
    }

    public static final class Validator {

        private Validator() {
        }

        /**
         * Checks a new code and its confirmation. Returns 0 when they can be used, else the id of
         * the string that tells the user what is wrong.
         */
        public static int validate(String code, String confirmation) {
            if (code == null || code.length() < MIN_LENGTH) {
                return R.string.SECURITY_CODE_TOO_SHORT;
            }
            for (int i = 0; i < code.length(); i++) {
                if (!Character.isDigit(code.charAt(i))) {
                    return R.string.SECURITY_CODE_DIGITS_ONLY;
                }
            }
            if (!code.equals(confirmation)) {
                return R.string.SECURITY_CODE_MISMATCH;
            }
            return 0;
        }
    }
}
