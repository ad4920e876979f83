/*
 * Carries a camera's id, name, address, port and type between the API and its callers, with plain
 * accessors and no checks.
 */
package com.lanreno.component.sdk.device;

import java.io.Serializable;

/**
 * A camera device as the API hands it out: its name, address and type (1 is a Wi-Fi camera).
 * Serializable, as CameraDevicesActivity returns it in an Intent extra.
 */
public class CamDevice implements Serializable {

    /**
     * Primitives default to 0 until set, so an unset port or type reads as 0, not as missing.
     */
    private int id;
    private String name;
    /**
     * The address is kept as text exactly as given; nothing parses or checks it.
     */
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
