package io.realm;

/**
 * Stand-in for Realm's base of stored objects (see Realm). deleteFromRealm() deletes the object from its store.
 */
public abstract class RealmObject {

    transient Realm mRealm;

    public void deleteFromRealm() {
        // An object that is not stored is silently skipped here, while Realm throws for it.
        if (mRealm != null) {
            mRealm.remove(this);
        }
    }
}
