package server.utility;

/**
* Entry point that exits immediately.
*/
public class UCE_Interface extends Thread
{
    public static final String VERSION = "2.0.0001";

    public static void main(String[] args)
    {
        // Exits with status 0 at once; nothing else runs.
        System.exit(0);
    }
}
