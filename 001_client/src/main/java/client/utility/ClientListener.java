package client.utility;

import java.util.EventListener;

/**
 * Classes implementing this interface receive notification for messages
 * received from the server.
 */
public interface ClientListener extends EventListener
{
   public static final String VERSION = "2.0.0001";
   
   public void messageReceived(ClientEvent evt);
}
