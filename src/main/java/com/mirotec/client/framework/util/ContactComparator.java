package com.mirotec.client.framework.util;

import com.mirotec.client.ui.widget.ItemInfo;

import java.util.Comparator;

/**
 * Puts "@" labels first and "#" labels last; the rest are ordered by their
 * numeric value when both are non-zero, otherwise by label.
 */
public class ContactComparator implements Comparator
{
    public int compare(final Object objA, final Object objB)
    {
        return compareItems((ItemInfo) objA, (ItemInfo) objB);
    }

    public int compareItems(ItemInfo i1, ItemInfo i2)
    {
        int ret = -1;
        // An "@" on the left or a "#" on the right is checked first, so these labels win over
        // every other rule; two items with the same one of these labels are equal.
        if (i1.getLabel().equals(i2.getLabel()) && (i1.getLabel().equals("@") || i1.getLabel().equals("#")))
        {
            ret = 0;
        }
        else if (i1.getLabel().equals("@") || i2.getLabel().equals("#"))
        {
            //nothing to do, ret = -1 for this case
        }
        else if (i1.getLabel().equals("#") || i2.getLabel().equals("@"))
        {
            ret = 1;
        }
        else if (i1.getMaxLines() == 0 || i2.getMaxLines() == 0)
        {
            final int compare = i1.getLabel().compareTo(i2.getLabel());
            if (compare > 0)
            {
                ret = 1;
            }
            else if (compare >= 0)
            {
                ret = 0;
            }
        }
        else
        {
            // With both values non-zero, the larger sorts later: 3 against 5 gives -1, 5 against 3
            // gives 1.
            if (i1.getMaxLines() >= i2.getMaxLines())
            {
                ret = (i1.getMaxLines() == i2.getMaxLines()) ? 0 : 1;
            }
        }
        return ret;
    }
}
