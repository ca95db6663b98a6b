package com.caltelix.maxjoypad_platform;

public final class TimedPacket {

    public TimedPacket(byte[] packet, long time){

        // The array is cloned, so the caller's later changes don't reach this packet.
        this.data = packet.clone();
        this.timestamp = time;

    }

    /**
     * Left mutable: JoystickPacketSender may negate bytes here before sending.
     */
    public byte[] data;
    public final long timestamp;

}
