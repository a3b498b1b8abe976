/*
 * Runnable that reloads ContactDatabase from the given BlackListProvider; that provider's
 * constructor posts it.
 */
package app.core;

final class InitTask
    implements Runnable
{

    @Override
    public final void run()
    {
        ContactDatabase.reload(provider);
    }

    private BlackListProvider provider;

    InitTask(BlackListProvider blacklistprovider)
    {
        provider = blacklistprovider;
    }
}
