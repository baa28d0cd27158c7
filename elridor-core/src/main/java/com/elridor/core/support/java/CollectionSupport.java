package com.elridor.core.support.java;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Provide some common Collection handling functions.
 */
public class CollectionSupport
{

    public static boolean isNullOrEmpty(Collection<?> collection)
    {
        return (collection == null) || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map)
    {
        return (map == null) || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] array)
    {
        return (array == null) || (array.length == 0);
    }

    /**
     * Returns the number of elements, or 0 when the collection is null.
     */
    public static int size(Collection<?> collection)
    {
        return (collection == null) ? 0 : collection.size();
    }

    /**
     * Returns the first element, or null when the list is null or empty.
     */
    public static <T> T first(List<T> list)
    {
        return isNullOrEmpty(list) ? null : list.get(0);
    }

    /**
     * Returns the last element, or null when the list is null or empty.
     */
    public static <T> T last(List<T> list)
    {
        return isNullOrEmpty(list) ? null : list.get(list.size() - 1);
    }

    /**
     * Returns the last element, or null when the array is null or empty.
     */
    public static <T> T last(T[] array)
    {
        return isNullOrEmpty(array) ? null : array[array.length - 1];
    }

    /**
     * Returns the given iterable, or an empty one when it is null, so it can be looped over
     * without a null check.
     */
    public static <T> Iterable<T> safeIterable(Iterable<T> iterable)
    {
        return (iterable == null) ? Collections.<T>emptyList() : iterable;
    }
}
