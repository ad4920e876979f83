/*
 * Adds nothing to HttpCamera; its constructor only forwards the address and port.
 */
package com.lanreno.camera.wifi;

public class SnapshotHttpCamera extends HttpCamera {
    public SnapshotHttpCamera(String ip, int port){
        super(ip, port);
    }
}
