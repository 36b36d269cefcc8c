// Stand-in for Realm's RealmList: a plain list of managed objects, see Realm.java in this folder.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
