package io.realm;

import java.io.File;

/**
 * Stand-in for Realm's configuration (see Realm): the store's file name, under the app's files
 * folder. The builder's name() names the file; deleteRealmIfMigrationNeeded() (drop the store on
 * a schema change) needs nothing here, as the stand-in keeps no schema.
 */
public class RealmConfiguration {

    private final String mName;

    private RealmConfiguration(String name) {
        mName = name;
    }

    File getFile() {
        return new File(Realm.getContext().getFilesDir(), mName);
    }

    public static class Builder {

        private String mName = "default.realm";

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * Works before Realm.init here and fails only when getFile needs the context; the
         * library's builder throws if Realm.init has not run.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
