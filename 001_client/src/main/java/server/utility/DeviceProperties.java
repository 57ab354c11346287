/*
 * Holds a device's screen size and speed class, with sizes of -1 and unlimited speed until
 * setPreset picks one of two presets; any other preset number changes nothing.
 */
package server.utility;

/**
 * properties of one device
 */
public class DeviceProperties {

  public int screensizex=-1;
  public int screensizey=-1;

  public static final int SPEED_VERYSLOW  =1;
  public static final int SPEED_SLOW      =2;
  public static final int SPEED_FAST      =3;
  public static final int SPEED_VERYFAST  =4;
  public static final int SPEED_UNLIMITED =5;
  
  public int speed=SPEED_UNLIMITED;
  
  public void setPreset(int device) {
         if (device==1) {
      screensizex=200; screensizey=250; speed=SPEED_SLOW;
      }
    else if (device==2) {
      screensizex=400; screensizey=550; speed=SPEED_UNLIMITED;
      }
    }
  
  }
