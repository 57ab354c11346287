/*
 * Keeps nine-column user rows keyed by column 0 in a semicolon-separated file under
 * resource/Admin, mirrored in a 1000-row array with a used-row count. Each lookup reloads the file
 * and each change rewrites it whole. getUserData creates and saves a default row for a user it
 * does not find, so reading can also write. init must run first to set the path and the bundle
 * used by toTxt.
 */
package client.acl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;
import java.util.ResourceBundle;

public class acltUserData
{

    public acltUserData()
    {
        users = new String[1000][9];
        size = 0;
        Language = new aclLanguage();
    }

    public static void main(String args[])
    {
    }

    public void init()
    {
        messages = Language.setLanguage();
        txtName = "resource/Admin/UserData";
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
            users = new String[1000][9];
            size = 0;
            BufferedReader br = new BufferedReader(new FileReader((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            // Lines with fewer than eight ';' (blank ones too) are skipped.
            for(String aux = br.readLine(); aux != null; aux = br.readLine())
                if(aux.split(";", -1).length > 8)
                {
                    size++;
                    for(int j = 0; j < 8; j++)
                    {
                        users[size - 1][j] = aux.substring(0, aux.indexOf(";"));
                        aux = aux.substring(aux.indexOf(";") + 1);
                    }

                    users[size - 1][8] = aux;
                }

            br.close();
        }
        catch(Exception e)
        {
            System.out.println("cccERROR in FileDataSource.getdataFile: could not read file");
        }
    }

    public void toTxt()
    {
        try
        {
            // Truncates the file and writes each row as eight fields followed by ';', then field 8
            // and '\n'.
            BufferedWriter bw = new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            for(int i = 0; i < size; i++)
            {
                for(int j = 0; j < 8; j++)
                    bw.write((new StringBuilder(String.valueOf(users[i][j]))).append(";").toString());

                bw.write((new StringBuilder(String.valueOf(users[i][8]))).append("\n").toString());
            }

            bw.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public int findUser(String user)
    {
        // Reloads, then returns the index of the first row whose column 0 equals user, or -1.
        fromTxt();
        for(int i = 0; i < size; i++)
            if(users[i][0].equals(user))
                return i;

        return -1;
    }

    public void deleteUserData(String user)
    {
        fromTxt();
        if(findUser(user) == -1)
            return;
        // Rows from the match onward take the values of the row below, closing the gap in order.
        for(int i = findUser(user); i < size; i++)
        {
            for(int j = 0; j < 9; j++)
                users[i][j] = users[i + 1][j];

        }

        size--;
        toTxt();
    }

    public void insertUserData(String data[])
    {
        // Reloads, appends data[0] to data[8] as a new row and rewrites the file; duplicate keys
        // are not checked.
        fromTxt();
        for(int i = 0; i < 9; i++)
            users[size][i] = data[i];

        size++;
        toTxt();
    }

    public void setUserData(String data[])
    {
        // Removes the first row for data[0] and appends the new one, so the updated row moves to
        // the end.
        deleteUserData(data[0]);
        insertUserData(data);
    }

    public String[] getUserData(String user)
    {
        fromTxt();
        String data[] = new String[9];
        // For an unknown user a row is built, saved and returned. Column 0 is the user, columns 1
        // to 4 hold a single space, column 5 holds the current time in milliseconds since the
        // epoch as text, and columns 6 to 8 hold "0".
        if(findUser(user) == -1)
        {
            data[0] = user;
            // Columns 5 to 8 are overwritten just below, so only columns 1 to 4 keep the space.
            for(int i = 1; i <= 8; i++)
                data[i] = " ";

            long longDate = (new Date()).getTime();
            data[5] = String.valueOf(longDate);
            data[6] = "0";
            data[7] = "0";
            data[8] = "0";
            insertUserData(data);
            return data;
        }
        for(int i = 0; i < 9; i++)
            data[i] = users[findUser(user)][i];

        return data;
    }

    public String[] getUserList()
    {
        fromTxt();
        String uList[] = new String[1000];
        // Element 0 holds the row count as a string and user names follow from index 1 in a fixed
        // 1000-slot array.
        uList[0] = String.valueOf(size);
        for(int i = 0; i < size; i++)
            uList[i + 1] = users[i][0];

        return uList;
    }

    private String txtName;
    private String users[][];
    private int size;
    private ResourceBundle messages;
    public aclLanguage Language;
    public static final String VERSION = "2.0";
}
