package server.utility;

import java.util.ResourceBundle;

public class MsgCodeFactory
{
    public static final String VERSION = "2.0.0001";

    /**
     * Loaded once at class initialization; a missing bundle throws there and the class cannot be
     * used.
     */
    static ResourceBundle errMsg = ResourceBundle.getBundle("WAM_Messages");
    
    /**
     * Returns an exact definition of a message code which was already set in WAM_Messages.
     * @param id
     * Key of the required message code.
     * @param expl
     * Optional explanation string that will be added to the definition in WAM_Messages.
     * If set to null, nothing will be added.
     *
     */

    public static String getMsgCode(String id, String expl)
    {
        try
        {
            // getString throws MissingResourceException for an unknown key and
            // NullPointerException for a null id; both end in the catch. E.g. expl "x" gives
            // "<text> (x)".
            String ret = errMsg.getString(id);
            if (ret == null)
            {
                return "Unknown MsgCode";
            }
            else
            {
                return ret+(expl!=null?" ("+expl+")":"");
            }
        }
        catch (Exception e)
        {
            return "Unknown MsgCode";
        }
    }
}
