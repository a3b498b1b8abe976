/*
 * Immutable holder that keeps one MobileSecurityApplication reference, set once in the constructor
 * and exposed as a public final field.
 */
package app.core;

import com.telteno.ms.engine.MobileSecurityApplication;

/*
 * Application Holder
 */
public final class AppHolder {

    public final MobileSecurityApplication application;

    public AppHolder(MobileSecurityApplication application) {
        this.application = application;
    }
}
