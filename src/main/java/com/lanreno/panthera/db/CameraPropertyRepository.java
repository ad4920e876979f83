/*
 * Stores named CameraSettings entries in Realm, with a protected entry called default. Each
 * instance opens the default Realm in its constructor and holds it until close, and every query
 * and write goes through that one instance. getCurrent looks up the entry whose name is kept in
 * CameraPropertiesSettings, which itself falls back to default.
 */
package com.lanreno.panthera.db;

import android.text.TextUtils;

import com.lanreno.panthera.model.CameraSettings;
import com.lanreno.panthera.settings.CameraPropertiesSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class CameraPropertyRepository {

    private static final String DEFAULT_NAME = "default";

    /**
     * Realm instances are tied to the thread that opened them, so a repository must be used and
     * closed on that same thread.
     */
    private Realm mRealm = null;

    public CameraPropertyRepository() {
        mRealm = Realm.getDefaultInstance();
    }

    /**
     * Returns the first entry with that name, or null when none matches.
     */
    public CameraSettings findByName(String name) {
        return mRealm.where(CameraSettings.class)
                .equalTo("name", name)
                .findFirst();
    }

    public boolean insert(String name, CameraSettings settings) {
        CameraSettings found = findByName(name);
        if (null == found) {
            // The name argument overwrites any name already set on the passed object before it is
            // copied in.
            settings.setName(name);
            mRealm.beginTransaction();
            mRealm.copyToRealm(settings);
            mRealm.commitTransaction();
            return true;
        }
        // An existing entry with the same name is left unchanged.
        return false;
    }

    public boolean deleteByName(String name) {
        // The default entry can never be deleted
        if (!TextUtils.isEmpty(name)
                && TextUtils.equals(name, DEFAULT_NAME)) {
            return false;
        }
        CameraSettings settings = findByName(name);
        if (null == settings) {
            return false;
        }
        mRealm.beginTransaction();
        settings.deleteFromRealm();
        mRealm.commitTransaction();
        return true;
    }

    public List<String> getNamesByType(int type) {
        List<String> names = new ArrayList<String>();
        RealmResults<CameraSettings> results = mRealm.where(CameraSettings.class)
                .equalTo("type", Integer.valueOf(type))
                .findAll();
        for (CameraSettings properties : results) {
            names.add(properties.getName());
        }
        return names;
    }

    /**
     * Keeps the first stored default; later calls leave it as it is.
     */
    public void addDefault(CameraSettings settings) {
        CameraSettings properties = findByName(DEFAULT_NAME);
        if (null == properties) {
            insert(DEFAULT_NAME, settings);
        }
    }

    public CameraSettings getCurrent() {
        // Returns null when the stored name has no matching entry.
        return findByName(CameraPropertiesSettings.getCameraPropertiesName());
    }

    public void close() {
        if (null != mRealm) {
            mRealm.close();
        }
    }
}
