package client.utility;

import java.util.Observable;
import java.util.Observer;

/**
 * This abstract class implements client interfaces for different UI that needs to be started in a new thread.
 */

public abstract class ClientInterface implements Observer
{
   public static final String VERSION = "2.0.0001";
   public static final int INIT_PDA = 1; 
   public static final int INIT_PC = 2; 

   /**
    * startup method to start and add the ui components
    */
   abstract public void startup(String[] args, String client);
   /**
    * Initialize interface
    */
   abstract public void initialize(int type);
   /**
    * Runs initialize and startup in a new thread with the values passed in arg.
    */
   public void update(Observable dummy, final Object arg)
   {
      new Thread()
      {
         public void run()
         {
            initialize(((Integer) ((Object[]) arg)[0]).intValue());
            startup(((String[]) ((Object[]) arg)[1]),(String) ((Object[]) arg)[2]);
         }
      }.start();
   }
}
