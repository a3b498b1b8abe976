/*
 * Runs when a tab animation ends. It zeroes the offset of every item that was on display and
 * rebuilds the host's display list in tab order. The animated item keeps its own slot and every
 * other slot takes the item's sub-items in turn. It then lays out and starts a follow-up animation
 * of the same item with an ItemAnimationListener.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

final class AnimationEndListener extends AnimatorListenerAdapter
{

    AnimationEndListener(TabAnimationHost tabanimationhost, TabAnimationItem tabanimationitem)
    {
        outer = tabanimationhost;
        item = tabanimationitem;
    }

    public final void onAnimationEnd(Animator animator)
    {
        for(Iterator iterator = outer.displayItems.iterator(); iterator.hasNext(); ((TabAnimationItem)iterator.next()).offset = 0.0F);
        outer.displayItems = new ArrayList(outer.tabItems.size());
        int i = 0;
        for(int j = 0; j < outer.tabItems.size(); j++)
            if(outer.tabItems.get(j) == item)
            {
                outer.displayItems.add(item);
            } else
            {
                ArrayList arraylist = outer.displayItems;
                // Sub-items are used in order, one for each slot that is not the item, so subItems
                // needs one entry per other tab. With 4 tabs and the item at index 1, slots 0, 2
                // and 3 take sub-items 0, 1 and 2.
                TabAnimationItem tabanimationitem = (TabAnimationItem)item.subItems.get(i);
                arraylist.add(tabanimationitem);
                i++;
            }

        outer.layoutItems();
        TabAnimationHost tabanimationhost = outer;
        TabAnimationItem tabanimationitem1 = item;
        ItemAnimationListener animatorlistener = new ItemAnimationListener(this);
        tabanimationhost.animateItem(tabanimationitem1, animatorlistener);
    }

    final TabAnimationHost outer;
    private TabAnimationItem item;
}
