/*
 * Hides the owner's action bar when run; ToolbarController posts it to its Handler so the hide
 * happens after the current message.
 */
package app.core;

final class HideActionBarTask
    implements Runnable
{

    HideActionBarTask(ToolbarController toolbarcontroller)
    {
        owner = toolbarcontroller;
    }

    public final void run()
    {
        owner.actionBar.hide();
    }

    private ToolbarController owner;
}
