/*
 * Holds one SecurityEngine, built from the application object, and starts it lazily. Each
 * getInstance call tries start under the lock until start returns true. shutdown stops the engine
 * and clears the flag, so the next getInstance starts it again.
 */
package app.core;

import com.telteno.ms.engine.MobileSecurityApplication;

public final class EngineHolder
{
    private static final EngineHolder INSTANCE;
    private volatile boolean started;
    private final MobileSecurityApplication application;
    public final SecurityEngine engine;
    
    static {
        INSTANCE = new EngineHolder();
    }
    
    private EngineHolder() {
        this.started = false;
        this.application = MobileSecurityApplication.getInstance();
        this.engine = new SecurityEngine(this.application);
    }
    
    public static final EngineHolder getInstance() {
        EngineHolder.INSTANCE.ensureStarted();
        return EngineHolder.INSTANCE;
    }
    
    private void ensureStarted() {
        synchronized (this) {
            if (!this.started) {
                this.started = this.engine.start();
            }
        }
    }
    
    public final void shutdown() {
        synchronized (this) {
            this.engine.stop();
            this.started = false;
        }
    }
}
