/*
 * Adds nothing to HttpCamera; the constructor just passes the address and port through.
 */
package com.lanreno.camera.wifi;

public class StreamHttpCamera extends HttpCamera {
    public StreamHttpCamera(String ip, int port){
        super(ip, port);
    }
}
