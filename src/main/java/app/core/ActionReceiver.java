package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class ActionReceiver extends BroadcastReceiver
{
    public abstract boolean accept(Bundle paramBundle);

    public abstract boolean process(Bundle paramBundle);

    /**
     * Only the private action carrying a Bundle extra is handled. Once accept passes, the
     * broadcast is aborted whatever process returns, which is only meaningful for ordered
     * broadcasts.
     */
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
        if (paramIntent == null)
            return;
        String str = paramIntent.getAction();
        if (!"98dfjkhf a97".equals(str))
            return;
        Bundle localBundle = (Bundle)paramIntent.getParcelableExtra("alhkd726  eq");
        if (localBundle == null)
            return;
        if (!accept(localBundle))
            return;
        process(localBundle);
        // Tells the final receiver of the ordered broadcast that the push was consumed.
        setResultCode(android.app.Activity.RESULT_CANCELED);
        abortBroadcast();
    }
}
