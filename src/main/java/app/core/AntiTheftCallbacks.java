package app.core;

/**
 * What the SMS command handler needs from anti-theft: the helpers, and one action per user
 * command. Each action hands the command to RemoteATService, with the sender as reply address.
 */
public interface AntiTheftCallbacks {

    /** Locate: the reply address and the remote admin id (null for a user command). */
    interface LocateAction {
        void execute(String replyTo, String adminId);
    }

    /** Lock and wipe: also the text that came with the command. */
    interface PayloadAction {
        void execute(String replyTo, String adminId, String payload);
    }

    /** Alarm: also the alarm option (its duration in seconds). */
    interface AlarmAction {
        void execute(String replyTo, String adminId, String option, String payload);
    }

    AccountState createLocator();

    RemoteLockController getPolicyManager();

    LocationHelper getLocationHelper();

    SimStateHelper getSimStateHelper();

    LocateAction getLocate();

    PayloadAction getLock();

    PayloadAction getWipe();

    AlarmAction getAlarm();
}
