package app.core;

final class CleanupTask
implements Runnable
{
    @Override
    public final void run()
    {
        // The user id is cleared before the user profile.
        AamSession.clearUserId();
        AamSession.clearUserProfile();
    }
}
