package client.student;

import client.student.gui.DActionReceiver;
import client.student.gui.DItem;
import client.student.gui.DPanel;
import client.student.gui.DirectAWT;
import client.utility.ClientEvent;

/** 
 *    Base class for plugins.<br>
 *    Each plugin is loaded dynamically by its name, as class
 *    "client.student.WILDStudent_" followed by the name.
 */
public abstract class WILDStudentPlugin extends DPanel implements DActionReceiver {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /** The name of the plugin */
    protected String name;
    /** the main wild student class, use main.client to send messages to the server */
    public WILDStudent main;
    
    /** 
     *    The Direct AWT toolkit;<br>
     *    can be used to call the toolkit methods directly.
     **/
    protected DirectAWT toolkit;

    /**
     *    @return The name of this module.
     */
    public String getName() {
        return name;
    }

    /**
     *    it's getting a bit clumsy to call main.toolkit.getLStr();!
     *    @param what The resoure key.
     *    @return The full resource info.
     */
    public String stringRes(String what) {
        // Goes through main.toolkit rather than the toolkit field, so it needs main to be set
        // first.
        return main.toolkit.getLStr(what);
    }

    /**
     *    @param what resource key.
     *    @return multiple string resources (e.g. for lists, etc...).
     */
    public String [] mStringRes(String what) {
        return main.toolkit.getLMStr(what);
    }
    
    /**
     *    Creates a new plugin object.
     *    @param name The name of the plugin.
     *    @param main To the main class (student client) object.
     *    @param toolkit To the used toolkit.
     *    @return the plugin, or null if it couldn't be created.
     *    @see DirectAWT
     */
    public static WILDStudentPlugin getPlugin(String name, WILDStudent main, DirectAWT toolkit) {
        WILDStudentPlugin ret = null;
        try {
            // Example: name "Feedback" loads client.student.WILDStudent_Feedback. The class needs
            // a public no-argument constructor. A missing class, a failed construction, or a class
            // that is not a WILDStudentPlugin all end in null.
            ret = (WILDStudentPlugin) Class.forName("client.student.WILDStudent_"+name).newInstance();
        } catch (Exception e) {
            return null;
        }
        // These fields are set only after construction, so a plugin constructor sees main, name
        // and toolkit as null. Setup that needs them belongs in initialize().
        ret.main = main;
        ret.name = name;
        ret.toolkit = toolkit;
        return ret;
    }

    /**
     *    You can call whatever function you need for initialization.<br>
     *    In the Constructor this isn't possible.
     */
    public void initialize() {
    }

    /**
     *    Receive a message from the server.<br>
     *    
     *    this gets called by the student class if there is a message.
     *    @param evt The message.
     *    @return <i>false</i> if plugin doesn't support it, true if it was recognized.
     */
    public abstract boolean recMessage(ClientEvent evt);
    
    /**
     *    Processes an event.
     *    @param src Event source.
     *    @param type Event type.
     *    @param origin Origin (so you can find out which item).
     *    @param action Event action string.
     *    @see DActionReceiver
     */
    public abstract void actionPerformed(int src, int type, DItem origin, String action);
}
