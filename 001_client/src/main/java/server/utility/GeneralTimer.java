/*
 * Counts down a timeout in one-second sleeps on its own thread. Unless disable was called first,
 * it then invokes a public wakeup method on the sleeper through reflection, passing itself so the
 * callee can read par1 and par2. disable takes effect at the next check, within about a second.
 * timeleft reports the seconds remaining.
 */
package server.utility;

import server.WAM_Server;

public class GeneralTimer extends Thread {

  public static final String VERSION="2.0.0001";

  private long timeout;
  private Object sleeper;
  public  String par1,par2;
  private boolean armed=true;
  private void debugmsg(String text,int level) {WAM_Server.debugmsg("TIME: ",text,level); }

  /**
   * creates a timer; the timeout is counted in seconds
   */
  public GeneralTimer(long timeout,Object sleeper,String par1,String par2) {
    debugmsg("Timer generated",1);
    this.timeout=timeout;
    this.sleeper=sleeper;
    this.par1=par1;
    this.par2=par2;
    }
  
  public void run() {
    try {
      debugmsg("Timer started",3);
      while ((timeout>0) && armed) {
        Thread.sleep(1000);
        timeout--;
        }
      if (armed) {
        debugmsg("Timer fired",1);
        // getMethod looks for a public wakeup whose single parameter type is exactly this timer's
        // runtime class; failures are only printed.
        sleeper.getClass().getMethod("wakeup",new Class[] {getClass()}).invoke(sleeper,new Object[] {this});
        } else debugmsg("Timer NOT fired",3);
      } catch (Exception e) {e.printStackTrace();}
    }
  
  public void disable() {
    debugmsg("Timer disabled",3);
    armed=false;
    }
  public long timeleft() {return timeout; }
  
  }
