/*
 * Handler that, on message code 100, runs the owner's provider query, stores the answer in the
 * owner's result, and only then counts down the owner's latch, so a thread waiting on it can read
 * the result; other codes are ignored.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
    private StartupExecutor owner;

    ResultHandler(StartupExecutor startupExcutor) {
        this.owner = startupExcutor;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 100) {
            this.owner.result = this.owner.component.provider.query();
            this.owner.latch.countDown();
        }
    }
}
