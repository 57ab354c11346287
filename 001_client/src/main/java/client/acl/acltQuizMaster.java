/*
 * Keeps five-column quiz rows, keyed by column 0, in a semicolon-separated file under
 * resource/Admin and in a 1000-row array with a used-row count. Each read reloads the file and
 * each change rewrites it whole, so the file is the shared state. init must run first to set the
 * path and the bundle whose entry is printed when a read or write fails.
 */
package client.acl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ResourceBundle;

public class acltQuizMaster
{

    public acltQuizMaster()
    {
        questions = new String[1000][5];
        size = 0;
        Language = new aclLanguage();
    }

    public static void main(String args[])
    {
    }

    public void init()
    {
        messages = Language.setLanguage();
        txtName = "resource/Admin/QuizMaster";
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
        // Strips the 15-character "resource/Admin/" prefix: setTxtName("Q") stores
        // "resource/Admin/Q" and this returns "Q".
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
            questions = new String[1000][5];
            size = 0;
            BufferedReader br = new BufferedReader(new FileReader((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            // Lines with fewer than four ';' (blank ones too) are skipped.
            for(String aux = br.readLine(); aux != null; aux = br.readLine())
                if(aux.split(";", -1).length > 4)
                {
                    size++;
                    for(int j = 0; j < 4; j++)
                    {
                        questions[size - 1][j] = aux.substring(0, aux.indexOf(";"));
                        aux = aux.substring(aux.indexOf(";") + 1);
                    }

                    questions[size - 1][4] = aux;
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
            // Truncates the file and writes each used row as four fields followed by ';', then
            // field 4 and '\n'. Only the last field may contain ';' and still read back unchanged.
            BufferedWriter bw = new BufferedWriter(new FileWriter((new StringBuilder(String.valueOf(txtName))).append(".txt").toString()));
            for(int i = 0; i < size; i++)
            {
                for(int j = 0; j < 4; j++)
                    bw.write((new StringBuilder(String.valueOf(questions[i][j]))).append(";").toString());

                bw.write((new StringBuilder(String.valueOf(questions[i][4]))).append("\n").toString());
            }

            bw.close();
        }
        catch(Exception e)
        {
            System.out.println(messages.getString("errorFDS"));
        }
    }

    public int findQuiz(String user)
    {
        // Reloads, then scans column 0 for an exact match, returning the first index or -1.
        fromTxt();
        for(int i = 0; i < size; i++)
            if(questions[i][0].equals(user))
                return i;

        return -1;
    }

    public void deleteQuiz(String user)
    {
        fromTxt();
        if(findQuiz(user) == -1)
            return;
        // Each row from the match onward takes the values of the row below it, so the rows after
        // the deleted one keep their order.
        for(int i = findQuiz(user); i < size; i++)
        {
            for(int j = 0; j < 5; j++)
                questions[i][j] = questions[i + 1][j];

        }

        size--;
        toTxt();
    }

    public void insertData(String data[])
    {
        // Reloads, then copies data[0] to data[4] into the next free row and rewrites the file. A
        // second row with the same key is not prevented, and setQuiz then updates only the first
        // of them.
        fromTxt();
        for(int i = 0; i < 5; i++)
            questions[size][i] = data[i];

        size++;
        toTxt();
    }

    public void setQuiz(String data[])
    {
        // Updates the row in place and keeps its position, unlike the delete-then-insert setters
        // elsewhere; a missing key is appended as a new row.
        // findQuiz reloads the file, so the row is looked up once before the fields are set.
        int row = findQuiz(data[0]);
        if(row == -1)
        {
            insertData(data);
            return;
        }
        for(int i = 0; i < 5; i++)
            questions[row][i] = data[i];

        // The array still holds the file just read by findQuiz, so writing it back changes only
        // this row.
        toTxt();
    }

    public String[] getQuiz(String user)
    {
        fromTxt();
        String data[] = new String[5];
        // Returns a new five-element copy of the first matching row, or null when the user has no
        // row.
        if(findQuiz(user) == -1)
            return null;
        for(int i = 0; i < 5; i++)
            data[i] = questions[findQuiz(user)][i];

        return data;
    }

    public String[] getQuestionNames()
    {
        fromTxt();
        String quizNames[] = new String[1000];
        // Element 0 holds the row count as a string and names follow from index 1; the array
        // always has 1000 slots, the rest null.
        quizNames[0] = String.valueOf(size);
        for(int i = 0; i < size; i++)
            quizNames[i + 1] = questions[i][0];

        return quizNames;
    }

    private String txtName;
    private String questions[][];
    private int size;
    private ResourceBundle messages;
    public aclLanguage Language;
    public static final String VERSION = "2.0";
}
