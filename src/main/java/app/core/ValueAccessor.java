/*
 * Abstract contract for creating and removing FragmentOwner objects, either plain, named or tied
 * to a BaseFragment, plus a count and a type.
 */
package app.core;

public abstract class ValueAccessor {
    public abstract FragmentOwner createNamed(final BaseFragment reader, String name);
    public abstract FragmentOwner create();

    public abstract FragmentOwner remove(final BaseFragment reader);
    public abstract FragmentOwner createFor(final BaseFragment writer);

    public abstract int getCount();
    public abstract int getType();
}
