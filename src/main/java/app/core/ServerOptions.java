/*
 * Fills annotated public fields of a subclass from a name-to-value map and reports required
 * options that received no value. applyOptions first indexes fields by their Option name, then
 * assigns each matching map entry by reflection, then lists the required names left over.
 */
package app.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class ServerOptions
{

    public static final class MissingOptionException
    extends Exception
    {
        public MissingOptionException(String s)
        {
            super(s);
        }
    }


    /**
     * Runtime retention is what lets getAnnotation find the tag while applyOptions runs.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface Option
    {
        String name();
        boolean required() default true;
    }


    public ServerOptions()
    {
    }

    public final void applyOptions(HashMap options) throws MissingOptionException
    {
        // Store option fields in a map for easy access
        Map fieldsMap = new HashMap();
        // getFields returns public fields only, inherited ones included, so a non-public annotated
        // field is never filled or reported.
        Field[] fields = this.getClass().getFields();

        for (Field field : fields)
        {
            Option option = (Option) field.getAnnotation(Option.class);

            if (option != null)
            {
                fieldsMap.put(option.name(), field);
            }
        }

        fieldsMap.isEmpty();

        for (Object objEntry : options.entrySet())
        {
            Map.Entry entry = (Map.Entry) objEntry;
            // Removing the field marks it as supplied; map keys with no matching field are
            // skipped. A failed set is swallowed, and since the field was already removed it is
            // not reported as missing.
            Field field = (Field) fieldsMap.remove(entry.getKey());

            if (field != null)
            {
                try
                {
                    field.set(this, entry.getValue());
                }

                catch (IllegalAccessException e)
                {
                    entry.getKey();
                }
                catch (IllegalArgumentException e)
                {
                    entry.getKey();
                }
            }
            else
            {
                entry.getKey();
                entry.getValue();
            }
        }

        StringBuilder missingRequired = new StringBuilder();

        // Whatever is left was never supplied, and only required ones count. For example, with
        // required "host", optional "port" and an empty map, the message ends in "missing: host".
        // Names follow HashMap order, which is unspecified.
        for (Field field : (Collection<Field>) fieldsMap.values())
        {
            Option option = (Option) field.getAnnotation(Option.class);

            if (option.required())
            {
                if (missingRequired.length() > 0)
                {
                    missingRequired.append(", ");
                }

                missingRequired.append(option.name());
            }
        }

        if (missingRequired.length() > 0)
        {
            throw new MissingOptionException("Required server option(s) missing: " + missingRequired.toString());
        }
    }
}
