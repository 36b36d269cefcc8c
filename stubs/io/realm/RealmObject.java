// Stand-in for Realm's RealmObject: see Realm.java in this folder.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    public void removeFromRealm() {
        Realm.remove(this);
    }
}
