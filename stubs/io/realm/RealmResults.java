package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for Realm's query results (see Realm): the matches, in the order they were stored.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> mItems;

    /**
     * Wraps the query's own list, so these results do not follow later changes to the store as
     * Realm's live results do.
     */
    RealmResults(List<E> items) {
        mItems = items;
    }

    @Override
    public E get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }
}
