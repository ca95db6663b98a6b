package com.caltelix.maxjoypad_platform;

/**
 * Writes one packet. Any exception from the write is swallowed.
 */
public final class JoystickPacketSender implements Runnable {
  public final TimedPacket packet;
  public final boolean invertFirstByte;
  public final boolean invertSecondByte;
  public final DeviceConnection sender;
  
  public JoystickPacketSender(TimedPacket packet, boolean invertFirst, boolean invertSecond, DeviceConnection sender){
      
      this.packet = packet;
      this.invertFirstByte = invertFirst;
      this.invertSecondByte = invertSecond;
      this.sender = sender;
      
  }
  
  @Override
  public final void run() {
    byte[] outBuffer = this.packet.data.clone();
    
    // When the first byte is 1, byte 3 is negated, or byte 4 only if byte 3 is not. Negating -128
    // leaves -128 as a byte. A copy is negated, so the stored macro stays as recorded.
    if(outBuffer[0] == 1){
    	  
        if(this.invertFirstByte){
      	  
            outBuffer[3] *= -1;
            
        } else {
        	
      	  if(this.invertSecondByte){
      	        
              outBuffer[4] *= -1;
          
          }

        }
        
    }
    
    try {
        
        this.sender.write(outBuffer);
        
    } catch (Exception e) {} 
    
  }
}
