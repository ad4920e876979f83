/*
 * Shares one StorageConfig across the process through a static volatile field, so a config set on
 * one thread is seen by readers on any other.
 */
package com.lanreno.file;

/**
 * Holds the StorageConfig set through FileTransferApi.config; null until then.
 */
public class ConfigHolder {

    private static volatile StorageConfig sConfig = null;

    public static StorageConfig getConfig() {
        return sConfig;
    }

    public static void setConfig(StorageConfig config) {
        sConfig = config;
    }
}
