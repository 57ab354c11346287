/*
 * Stores 24-column feedback rows in a semicolon-separated file under resource/Admin, mirrored in a
 * 1000-row array with a used-row count. Each lookup, insert and delete reloads the file first, and
 * each change rewrites the file whole. Rows are keyed by column 0, and getNameByID looks them up
 * by column 22 instead. init must run first to set the path and the error-message bundle.
 */
package client.acl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ResourceBundle;

public class acltFeedback
{

    public acltFeedback()
    {
        feedback = new String[1000][24];
        size = 0;
        Language = new aclLanguage();
    }

    public static void main(String args[])
    {
    }

    public void init()
    {
        messages = Language.setLanguage();
        txtName = "resource/Admin/Feedback";
        fromTxt();
    }

    public void init(String txt)
    {
        // Loads the default file while setting the bundle, then switches to the named file and
        // reloads it.
        init();
        txtName = (new StringBuilder("resource/Admin/")).append(txt).toString();
        fromTxt();
    }

    public String getTxtName()
    {
        // Strips the 15-character "resource/Admin/" prefix, returning the name given to
        // setTxtName.
        return txtName.substring(15);
    }

    public void setTxtName(String txt)
    {
        txtName = (new StringBuilder("resource/Admin/")).append(txt).toString();
    }

    public void fromTxt()
    {
        try
        {
            feedback = new String[1000][24];
            size = 0;
            BufferedReader br = new BufferedReader(new FileReader((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            // Lines with fewer than 23 ';' (blank ones too) are skipped.
            for(String aux = br.readLine(); aux != null; aux = br.readLine())
                if(aux.split(";", -1).length > 23)
                {
                    size++;
                    for(int j = 0; j < 23; j++)
                    {
                        feedback[size - 1][j] = aux.substring(0, aux.indexOf(";"));
                        aux = aux.substring(aux.indexOf(";") + 1);
                    }

                    feedback[size - 1][23] = aux;
                }

            br.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public void toTxt()
    {
        try
        {
            // Truncates and rewrites the file: 23 fields each followed by ';', then field 23 and
            // '\n'. A ';' in any field but the last would split into different columns on reload.
            BufferedWriter bw = new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            for(int i = 0; i < size; i++)
            {
                for(int j = 0; j < 23; j++)
                    bw.write((new StringBuilder(String.valueOf(feedback[i][j]))).append(";").toString());

                bw.write((new StringBuilder(String.valueOf(feedback[i][23]))).append("\n").toString());
            }

            bw.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public int findFeedback(String user)
    {
        fromTxt();
        for(int i = 0; i < size; i++)
            if(feedback[i][0].equals(user))
                return i;

        return -1;
    }

    /**
     * Matches column 22 instead of column 0; the first match wins and -1 means none.
     */
    public int findFeedbackByID(String ID)
    {
        fromTxt();
        for(int i = 0; i < size; i++)
            if(feedback[i][22].equals(ID))
                return i;

        return -1;
    }

    public void deleteFeedback(String user)
    {
        fromTxt();
        if(findFeedback(user) == -1)
            return;
        // Rows from the match onward move up one place to close the gap before the count drops and
        // the file is rewritten.
        for(int i = findFeedback(user); i < size; i++)
        {
            for(int j = 0; j < 24; j++)
                feedback[i][j] = feedback[i + 1][j];

        }

        size--;
        toTxt();
    }

    public void insertFeedback(String feed[])
    {
        fromTxt();
        // Copies the first 24 elements of feed into the next free row; a repeated column-0 value
        // is not checked.
        for(int i = 0; i < 24; i++)
            feedback[size][i] = feed[i];

        size++;
        toTxt();
    }

    public void setFeedback(String feed[])
    {
        // Removes the first row for feed[0] and appends the new one, so the updated row moves to
        // the end of the file.
        deleteFeedback(feed[0]);
        insertFeedback(feed);
    }

    public String[] getFeedback(String user)
    {
        fromTxt();
        String feed[] = new String[24];
        // Returns a fresh 24-element copy of the first row whose column 0 equals user, or null
        // when there is none.
        if(findFeedback(user) == -1)
            return null;
        for(int j = 0; j <= 23; j++)
        {
            System.out.println((new StringBuilder(String.valueOf(j))).append("!!!!").toString());
            feed[j] = feedback[findFeedback(user)][j];
        }

        return feed;
    }

    public String getNameByID(String ID)
    {
        fromTxt();
        String result = new String();
        // Returns column 0 of the first row whose column 22 equals ID, or null when none matches.
        if(findFeedbackByID(ID) == -1)
            return null;
        else
            result = feedback[findFeedbackByID(ID)][0];
        return result;
    }

    public String[] getQuestionNames()
    {
        fromTxt();
        // The result always has 1000 slots; names start at index 1, and the slots after the last
        // name stay null.
        String feedNames[] = new String[1000];
        feedNames[0] = String.valueOf(size + 1);
        for(int i = 0; i < size; i++)
            feedNames[i + 1] = feedback[i][0];

        return feedNames;
    }

    private String txtName;
    private String feedback[][];
    private int size;
    private ResourceBundle messages;
    public aclLanguage Language;
    public static final String VERSION = "2.0";
}
