package io.realm;

/**
 * Stand-in for Realm's base of stored objects (see Realm). IE() deletes the object from its store.
 */
public abstract class RealmObject {

    transient Realm mRealm;

    public void IE() {
        if (mRealm != null) {
            mRealm.remove(this);
        }
    }
}
