package com.nornera.android.private_;

import java.util.Collection;

/**
 * Collections helper.
 */
public class CollectionUtils
{

  /**
   * Adds an object to a collection if it's non-null.
   *
   * @param collection The target collection.
   * @param object     The object to add to the collection or null to have no effect.
   * @param <T>        The type of the object and collection.
   * @return true if the object was added or false if it was null or the object could not be added to the collection.
   */
  public static <T> boolean addIfNotNull(Collection<T> collection, T object) {
    // The object is tested first, so add is never called with null. The result is false for null
    // or when add reports no change.
    return object != null && collection.add(object);
  }

}
