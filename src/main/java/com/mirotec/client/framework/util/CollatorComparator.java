/*
 * Orders strings in locale-aware collation order. compare casts both arguments to String and
 * delegates to compareStrings, which builds a CollationKey for each string and compares the keys.
 */
package com.mirotec.client.framework.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator class that utilizes {@link Collator} to compare strings.
 */
public class CollatorComparator implements Comparator
{

    Collator collator = Collator.getInstance();

    public int compare(final Object objA, final Object objB)
    {
        return compareStrings((String) objA, (String) objB);
    }

    public int compareStrings(final String a, final String b)
    {
        return collator.getCollationKey(a).compareTo(collator.getCollationKey(b));
    }
}
