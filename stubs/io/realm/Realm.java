package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Realm object store (its native core does not load on the JVM), with the calls
 * the app makes: setDefaultConfiguration() sets the default configuration, copyToRealm() copies
 * an object into the store. Objects are kept in memory, one store a configuration, and written to
 * the configuration's file, field by field, at each committed transaction.
 */
public class Realm implements Closeable {

    private static Context sContext;
    private static RealmConfiguration sDefaultConfiguration;
    private static final Map<String, Realm> OPEN = new HashMap<>();

    private final File mFile;
    private final Map<Class<?>, List<RealmObject>> mObjects = new LinkedHashMap<>();

    private Realm(File file) {
        mFile = file;
        load();
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        OPEN.clear();
    }

    static Context getContext() {
        return sContext;
    }

    /** Sets the default configuration. */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        sDefaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (sDefaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init and set a default configuration first");
        }
        File file = sDefaultConfiguration.getFile();
        Realm realm = OPEN.get(file.getPath());
        if (realm == null) {
            realm = new Realm(file);
            OPEN.put(file.getPath(), realm);
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(objects(type));
    }

    /**
     * Does nothing here, and copyToRealm and deleteFromRealm work outside it too, while Realm
     * throws when the store is changed outside a write transaction; only commitTransaction writes
     * the file.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        save();
    }

    /** Copies the object into the store and returns it as stored. */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        // Keeps and returns the very object given, not a managed copy as Realm returns, so later
        // changes to the caller's object are stored at the next commit.
        object.mRealm = this;
        objects(object.getClass()).add(object);
        return object;
    }

    synchronized void remove(RealmObject object) {
        objects(object.getClass()).remove(object);
        object.mRealm = null;
    }

    @Override
    public void close() {
    }

    @SuppressWarnings("unchecked")
    private synchronized <E> List<E> objects(Class<?> type) {
        List<RealmObject> list = mObjects.get(type);
        if (list == null) {
            list = new ArrayList<>();
            mObjects.put(type, list);
        }
        return (List<E>) list;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private void save() {
        Map<String, List<HashMap<String, Serializable>>> data = new LinkedHashMap<>();
        try {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : mObjects.entrySet()) {
                List<HashMap<String, Serializable>> rows = new ArrayList<>();
                for (RealmObject object : entry.getValue()) {
                    HashMap<String, Serializable> row = new HashMap<>();
                    for (Field field : fields(entry.getKey())) {
                        row.put(field.getName(), (Serializable) field.get(object));
                    }
                    rows.add(row);
                }
                data.put(entry.getKey().getName(), rows);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile))) {
                out.writeObject(data);
            }
        } catch (IOException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot write " + mFile, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!mFile.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFile))) {
            Map<String, List<HashMap<String, Serializable>>> data =
                    (Map<String, List<HashMap<String, Serializable>>>) in.readObject();
            for (Map.Entry<String, List<HashMap<String, Serializable>>> entry : data.entrySet()) {
                Class<?> type = Class.forName(entry.getKey());
                for (HashMap<String, Serializable> row : entry.getValue()) {
                    RealmObject object = (RealmObject) type.newInstance();
                    for (Field field : fields(type)) {
                        if (row.containsKey(field.getName())) {
                            field.set(object, row.get(field.getName()));
                        }
                    }
                    copyToRealm(object);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + mFile, e);
        }
    }
}
