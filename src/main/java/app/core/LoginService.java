/*
 * Service that copies three string extras from each start intent into one LorspClient and triggers
 * the client with message 1 on its handler. Binding with the OrspService action returns that same
 * client. The client is created in onCreate, so start commands and binds share one instance for
 * the life of the service.
 */
package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * Login service; takes the doorman URL and the credentials from the start intent
 */
public class LoginService extends Service {

    private LorspClient loginHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        this.loginHandler = new LorspClient(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new StringBuilder("onStartCommand, intent: ").append(intent).append(", flags: ").append(flags).append(", startId: ").append(startId);
        // A sticky service can be restarted by the system with a null intent; in that case nothing
        // is copied and no message is sent.
        if (intent != null) {
            String doormanUrl = intent.getStringExtra("INTENT_EXTRA_DOORMAN_URL");
            String user = intent.getStringExtra("INTENT_EXTRA_USER");
            String password = intent.getStringExtra("INTENT_EXTRA_PASSWD");

            // User goes into appName and password into appVersion. A missing extra is stored as
            // null and overwrites the value from an earlier start.
            this.loginHandler.appName = user;
            this.loginHandler.appVersion = password;
            this.loginHandler.serverUrl = doormanUrl;
            this.loginHandler.handler.sendEmptyMessage(1);

        }

        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only a bind intent whose action is the OrspService class name gets the client; any other
        // action gets null.
        if (OrspService.class.getName().equals(intent.getAction())) {
            return this.loginHandler;
        }

        action = intent.getAction();
        return null;
    }
}
