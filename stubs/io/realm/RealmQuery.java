// Stand-in for Realm's RealmQuery: filters the stored objects, see Realm.java in this folder.
package io.realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> mResults = new ArrayList<>();

    /**
     * Matching objects are copied here when the query is built, whereas Realm itself searches its
     * stored data only when findFirst runs.
     */
    RealmQuery(Class<E> clazz, List<RealmObject> objects) {
        for (RealmObject object : objects) {
            if (clazz.isInstance(object)) {
                mResults.add(clazz.cast(object));
            }
        }
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        for (Iterator<E> iterator = mResults.iterator(); iterator.hasNext(); ) {
            if (!value.equals(Realm.valueOf(iterator.next(), fieldName))) {
                iterator.remove();
            }
        }
        return this;
    }

    public E findFirst() {
        return mResults.isEmpty() ? null : mResults.get(0);
    }
}
