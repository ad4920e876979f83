/*
 * Mutable row object used by CameraDeviceDao: query fills every field from a row, and save writes
 * name, ip, port and type as columns.
 */
package com.lanreno.device.model;

/**
 * One stored camera: a row of the camera device table. An id of 0 means not stored yet.
 */
public class CameraDevice {

    /**
     * Set by CameraDeviceDao.save after an insert; a positive id makes the next save replace that
     * row.
     */
    private int id;
    private String name;
    private String ip;
    private int port;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
