/*
 * Keeps three-column rows keyed by column 0 in a semicolon-separated file under resource/Admin,
 * mirrored in a 1000-row array with a used-row count. Each lookup reloads the file and each change
 * rewrites it whole. getSMS also creates and saves a default row for a user it does not find. init
 * must run first to set the path and the error-message bundle.
 */
package client.acl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ResourceBundle;

public class acltSMS
{

    public acltSMS()
    {
        sms = new String[1000][3];
        size = 0;
        Language = new aclLanguage();
    }

    public static void main(String args[])
    {
    }

    public void init()
    {
        messages = Language.setLanguage();
        txtName = "resource/Admin/SMS";
        fromTxt();
    }

    public void init(String txt)
    {
        init();
        // Loads the default file while setting the bundle, then switches to the named file and
        // reloads it.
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
            sms = new String[1000][3];
            size = 0;
            BufferedReader br = new BufferedReader(new FileReader((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            // Lines with fewer than two ';' (blank ones too) are skipped.
            for(String aux = br.readLine(); aux != null; aux = br.readLine())
                if(aux.split(";", -1).length > 2)
                {
                    size++;
                    for(int j = 0; j < 2; j++)
                    {
                        sms[size - 1][j] = aux.substring(0, aux.indexOf(";"));
                        aux = aux.substring(aux.indexOf(";") + 1);
                    }

                    sms[size - 1][2] = aux;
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
            // Truncates the file and writes each row as two fields followed by ';', then field 2
            // and '\n'.
            BufferedWriter bw = new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            for(int i = 0; i < size; i++)
            {
                for(int j = 0; j < 2; j++)
                    bw.write((new StringBuilder(String.valueOf(sms[i][j]))).append(";").toString());

                bw.write((new StringBuilder(String.valueOf(sms[i][2]))).append("\n").toString());
            }

            bw.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public int findSMS(String user)
    {
        // Reloads, then returns the index of the first row whose column 0 equals user, or -1.
        fromTxt();
        for(int i = 0; i < size; i++)
            if(sms[i][0].equals(user))
                return i;

        return -1;
    }

    public void deleteSMS(String user)
    {
        fromTxt();
        if(findSMS(user) == -1)
            return;
        // Rows from the match onward move up one place before the count drops and the file is
        // rewritten.
        for(int i = findSMS(user); i < size; i++)
        {
            for(int j = 0; j < 3; j++)
                sms[i][j] = sms[i + 1][j];

        }

        size--;
        toTxt();
    }

    public void insertSMS(String sm[])
    {
        // Reloads, appends the first three elements of sm as a new row and rewrites the file;
        // duplicate keys are not checked.
        fromTxt();
        for(int i = 0; i < 3; i++)
            sms[size][i] = sm[i];

        size++;
        toTxt();
    }

    public void setSMS(String sm[])
    {
        // Removes the first row for sm[0] and appends the new one, so the updated row moves to the
        // end.
        deleteSMS(sm[0]);
        insertSMS(sm);
    }

    public String[] getSMS(String user)
    {
        fromTxt();
        // This local array hides the sms field, so the table is reached as this.sms below.
        String sms[] = new String[3];
        // A user with no row gets one created and saved as [user, "0", "0"], so this getter can
        // write the file, and later calls find that row.
        if(findSMS(user) == -1)
        {
            sms[0] = user;
            for(int i = 1; i <= 2; i++)
                sms[0] = user;

            for(int i = 1; i <= 2; i++)
                sms[i] = "0";

            insertSMS(sms);
            return sms;
        }
        for(int i = 0; i < 3; i++)
            sms[i] = this.sms[findSMS(user)][i];

        return sms;
    }

    public String[] getSMSList()
    {
        fromTxt();
        String smsNames[] = new String[1000];
        // Element 0 holds the row count as a string and users follow from index 1 in a fixed
        // 1000-slot array.
        smsNames[0] = String.valueOf(size);
        for(int i = 0; i < size; i++)
            smsNames[i + 1] = sms[i][0];

        return smsNames;
    }

    private String txtName;
    private String sms[][];
    private int size;
    private ResourceBundle messages;
    public aclLanguage Language;
    public static final String VERSION = "2.0";
}
