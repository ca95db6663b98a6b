package com.caltelix.maxjoypad_platform;

public final class TimedPacket {

    public TimedPacket(byte[] packet, long time){

        // The array is cloned, so the caller's later changes don't reach this packet.
        this.data = packet.clone();
        this.timestamp = time;

    }

    /**
     * The recorded report; JoystickPacketSender negates bytes of a copy before sending.
     */
    @com.google.gson.annotations.SerializedName("mGamepadState")
    public byte[] data;
    @com.google.gson.annotations.SerializedName("mTimeStamp")
    public final long timestamp;

}
