/*
 * An immutable pair: both fields are final and set only by the constructor, which stores its
 * arguments as given, null included.
 */
package com.lanreno.file;

/**
 * Where received files are kept, and the FileProvider authority that shares them with viewers.
 */
public class StorageConfig {

    private final String mRootPath;
    private final String mAuthority;

    public StorageConfig(String rootPath, String authority) {
        mRootPath = rootPath;
        mAuthority = authority;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public String getAuthority() {
        return mAuthority;
    }
}
