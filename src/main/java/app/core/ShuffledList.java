package app.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public final class ShuffledList extends ListCondition
{
    protected ShuffledList(long paramLong)
    {
        super(paramLong, true);
    }

    @Override
    public final int getType()
    {
        return 6;
    }

    @Override
    public final boolean matches()
    {
        // Shuffles items with a fresh Random after every match, so iteration order changes per
        // call. The loop after it only advances the iterator.
        boolean bool = super.matches();
        Collections.shuffle(this.items, new Random());
        Iterator localIterator = this.items.iterator();
        while (localIterator.hasNext())
        	localIterator.next();

        return bool;
    }
}
