package com.caltelix.maxjoypad_platform;

/**
 * Minimal byte-output link to a device, with close and connection state.
 */
public interface DeviceConnection {

    /**
     * Write bytes out to device
     * @param data Data to write.
     */
    void write(byte[] data);
    void close();
    boolean isConnected();

}
