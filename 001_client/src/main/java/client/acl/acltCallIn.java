/*
 * Keeps two semicolon-separated text tables under resource/Admin: a five-column message table and
 * a four-column statistics table. Each is mirrored in a 1000-row array with a count of used rows,
 * and rows are keyed by column 0. Each lookup, insert and delete first reloads its table from the
 * file, and each change rewrites the whole file, so the file is the state that callers share. init
 * must run before the other methods, since it sets the paths and the bundle that read and write
 * errors are printed from.
 */
package client.acl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ResourceBundle;

public class acltCallIn
{

    /**
     * Only allocates the tables; no path or bundle is set until init runs.
     */
    public acltCallIn()
    {
        tbl_messages = new String[1000][5];
        tbl_statistics = new String[1000][4];
        messagesSize = 0;
        statisticsSize = 0;
        Language = new aclLanguage();
    }

    public static void main(String args[])
    {
    }

    public void init()
    {
        // The bundle is fetched before any file is opened because the catch blocks of every read
        // and write method print an entry from it.
        messages = Language.setLanguage();
        txtMessages = "resource/Admin/CallInMessages";
        txtStatistics = "resource/Admin/CallInStatistics";
        fromTxtMessages();
        fromTxtStatistics();
    }

    public void init(String txt_Msg, String txt_Stat)
    {
        // The default init runs first to get the bundle; it also loads the default files, which
        // the two loads below then replace with the named ones.
        init();
        txtMessages = (new StringBuilder("resource/Admin/")).append(txt_Msg).toString();
        txtStatistics = (new StringBuilder("resource/Admin/")).append(txt_Stat).toString();
        fromTxtMessages();
        fromTxtStatistics();
    }

    public String getTxtMessages()
    {
        // Drops the 15-character "resource/Admin/" prefix, so the name given to the setter comes
        // back: setTxtMessages("X") stores "resource/Admin/X" and this returns "X". The ".txt"
        // suffix is added only when the file is opened.
        return txtMessages.substring(15);
    }

    public String getTxtStatistics()
    {
        return txtStatistics.substring(15);
    }

    public void setTxtMessages(String txt_Msg)
    {
        // Only changes the path; the table is not reloaded until the next method that calls
        // fromTxtMessages.
        txtMessages = (new StringBuilder("resource/Admin/")).append(txt_Msg).toString();
    }

    public void setTxtStatistics(String txt_Stat)
    {
        txtStatistics = (new StringBuilder("resource/Admin/")).append(txt_Stat).toString();
    }

    public void insertCallInMessages(String message[])
    {
        // Reloads first so the row is appended after what the file holds now. The first five
        // elements of message go into slot messagesSize and any further ones are ignored. No check
        // is made for an existing subject, so inserting a subject twice leaves two rows.
        fromTxtMessages();
        for(int i = 0; i < 5; i++)
            tbl_messages[messagesSize][i] = message[i];

        messagesSize++;
        // The whole file is rewritten from the array, including the new row.
        toTxtMessages();
    }

    public void setCallInMessages(String info[])
    {
        // Removes the first row keyed by info[0] and appends the new one, so an updated row moves
        // to the end of the file; a subject not yet present is simply added.
        deleteCallInMessages(info[0]);
        insertCallInMessages(info);
    }

    public void insertCallInStatistics(String information[])
    {
        fromTxtStatistics();
        for(int i = 0; i < 4; i++)
            tbl_statistics[statisticsSize][i] = information[i];

        statisticsSize++;
        toTxtStatistics();
    }

    public void setCallInStatistics(String stat[])
    {
        // The same delete-then-append replacement for statistics, keyed by stat[0].
        deleteCallInStatistics(stat[0]);
        insertCallInStatistics(stat);
    }

    public void fromTxtMessages()
    {
        try
        {
            // The table is cleared first, so a missing file leaves it empty; the error text is
            // printed.
            tbl_messages = new String[1000][5];
            messagesSize = 0;
            // The path is relative, so the file is looked up from the process working directory.
            BufferedReader br = new BufferedReader(new FileReader((new StringBuilder(String.valueOf(txtMessages))).append(".txt").toString()));
            // Blank lines, and lines with fewer than four ';', are skipped, so the rows after them
            // are still read. The first four ';' split fields 0 to 3 and the rest of the line,
            // extra ';' included, is field 4: "a;b;c;d;e;f" gives a, b, c, d, "e;f".
            for(String aux = br.readLine(); aux != null; aux = br.readLine())
                if(aux.split(";", -1).length > 4)
                {
                    messagesSize++;
                    for(int j = 0; j < 4; j++)
                    {
                        tbl_messages[messagesSize - 1][j] = aux.substring(0, aux.indexOf(";"));
                        aux = aux.substring(aux.indexOf(";") + 1);
                    }

                    tbl_messages[messagesSize - 1][4] = aux;
                }

            br.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public void fromTxtStatistics()
    {
        try
        {
            // Same format with 4 fields: three ';' splits, and the remainder is field 3. Lines with
            // fewer than three ';' are skipped.
            tbl_statistics = new String[1000][4];
            statisticsSize = 0;
            BufferedReader br = new BufferedReader(new FileReader((new StringBuilder(String.valueOf(txtStatistics))).append(".txt").toString()));
            for(String aux = br.readLine(); aux != null; aux = br.readLine())
                if(aux.split(";", -1).length > 3)
                {
                    statisticsSize++;
                    for(int j = 0; j < 3; j++)
                    {
                        tbl_statistics[statisticsSize - 1][j] = aux.substring(0, aux.indexOf(";"));
                        aux = aux.substring(aux.indexOf(";") + 1);
                    }

                    tbl_statistics[statisticsSize - 1][3] = aux;
                }

            br.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public void toTxtMessages()
    {
        try
        {
            // FileWriter without append truncates the file, so afterwards it holds exactly rows 0
            // to messagesSize-1. Each row is written as five fields joined by ';' and ended by
            // '\n'. fromTxtMessages reads it back unchanged only if fields 0 to 3 contain no ';'
            // and no field holds a line break; a null field is written as the text "null".
            BufferedWriter bw = new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(txtMessages))).append(".txt").toString()));
            for(int i = 0; i < messagesSize; i++)
            {
                for(int j = 0; j < 4; j++)
                    bw.write((new StringBuilder(String.valueOf(tbl_messages[i][j]))).append(";").toString());

                bw.write((new StringBuilder(String.valueOf(tbl_messages[i][4]))).append("\n").toString());
            }

            bw.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public void toTxtStatistics()
    {
        try
        {
            // Writes four fields per row with three ';' separators, the layout fromTxtStatistics
            // expects.
            BufferedWriter bw = new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(txtStatistics))).append(".txt").toString()));
            for(int i = 0; i < statisticsSize; i++)
            {
                for(int j = 0; j < 3; j++)
                    bw.write((new StringBuilder(String.valueOf(tbl_statistics[i][j]))).append(";").toString());

                bw.write((new StringBuilder(String.valueOf(tbl_statistics[i][3]))).append("\n").toString());
            }

            bw.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public int findMessages(String subject)
    {
        // Reloads the file, then returns the index of the first row whose column 0 equals subject
        // exactly (case-sensitive), or -1.
        fromTxtMessages();
        for(int i = 0; i < messagesSize; i++)
            if(tbl_messages[i][0].equals(subject))
                return i;

        return -1;
    }

    public int findStatistics(String name)
    {
        fromTxtStatistics();
        for(int i = 0; i < statisticsSize; i++)
            if(tbl_statistics[i][0].equals(name))
                return i;

        return -1;
    }

    public void deleteCallInMessages(String subject)
    {
        fromTxtMessages();
        if(findMessages(subject) == -1)
            return;
        // Each row from the match onward takes the values of the row below it, closing the gap
        // before the count drops. Example: with rows A, B, C, deleting B leaves A, C and
        // messagesSize goes from 3 to 2.
        for(int i = findMessages(subject); i < messagesSize; i++)
        {
            for(int j = 0; j < 5; j++)
                tbl_messages[i][j] = tbl_messages[i + 1][j];

        }

        messagesSize--;
        toTxtMessages();
    }

    public void deleteCallInStatistics(String name)
    {
        fromTxtStatistics();
        if(findStatistics(name) == -1)
            return;
        // The same shift-up removal over the four statistics columns.
        for(int i = findStatistics(name); i < statisticsSize; i++)
        {
            for(int j = 0; j < 4; j++)
                tbl_statistics[i][j] = tbl_statistics[i + 1][j];

        }

        statisticsSize--;
        toTxtStatistics();
    }

    public String[] getCallInMessages(String subject)
    {
        fromTxtMessages();
        String info[] = new String[5];
        // Returns a new array holding the row's five values, or null when no row has that subject;
        // replacing an element of the returned array does not change the table.
        if(findMessages(subject) == -1)
            return null;
        for(int i = 0; i < 5; i++)
            info[i] = tbl_messages[findMessages(subject)][i];

        return info;
    }

    public String[] getMessageSubjects()
    {
        fromTxtMessages();
        // Element 0 holds the row count as a string and the subjects follow from index 1.
        String subjects[] = new String[messagesSize + 1];
        subjects[0] = String.valueOf(messagesSize);
        for(int i = 0; i < messagesSize; i++)
            subjects[i + 1] = tbl_messages[i][0];

        return subjects;
    }

    public String[] getCallInStatistics(String name)
    {
        fromTxtStatistics();
        String information[] = new String[4];
        // Looks up the statistics row by name in column 0 and returns its four values in a new
        // array, or null.
        if(findStatistics(name) == -1)
            return null;
        for(int i = 0; i < 4; i++)
            information[i] = tbl_statistics[findStatistics(name)][i];

        return information;
    }

    /**
     * Path without the ".txt" suffix; it starts with "resource/Admin/" once init or the setter has
     * run.
     */
    private String txtMessages;
    private String txtStatistics;
    /**
     * Only rows 0 to messagesSize-1 hold data; capacity is fixed at 1000 rows of five columns.
     */
    private String tbl_messages[][];
    private String tbl_statistics[][];
    private int messagesSize;
    private int statisticsSize;
    /**
     * Set by init and read only when a file operation fails.
     */
    private ResourceBundle messages;
    public aclLanguage Language;
    public static final String VERSION = "2.0";
}
