/*
 * Keeps the GUI language in resource/Admin/language.cfg, where each line is a two-letter language,
 * one separator character and a two-letter country, and the first line is the active choice. Both
 * setLanguage methods store that pair in fields and load the aclMessageBundle for the matching
 * locale. Saving puts the new choice first and keeps the other listed languages below it.
 */
package client.acl;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * <p>Überschrift: Sprachauswahl</p>
 * <p>Beschreibung: Liest aus einem File die Sprache, in der das GUI dargestellt wird</p>
 * <p>Name: aclLanguage.java</p>
 * @version 2.0
 */

public class aclLanguage
{

  public static final String VERSION="2.0";

  private ResourceBundle messages;

  private String language;
  private String country;

  // Die ausgewählte Sprache wird aus Datei "language.cfg" geladen

  public ResourceBundle setLanguage
                         ()
  //--------------------------------------------------------------------------------------------------------
  {
    try
    {
      BufferedReader br=new BufferedReader(new FileReader("resource/Admin/language.cfg"));
      String languagedata=br.readLine();
      // Takes characters 0-1 and 3-4 of the first line, so "de,DE" yields de and DE; if the read
      // fails, the fields keep their previous values.
      language=languagedata.substring(0,2);
      country=languagedata.substring(3,5);
      br.close();
    }
    catch(Exception e)
    {
      System.out.println("Couldn't read language definition file");
    }

    Locale locale = new Locale(language,country);
    messages = ResourceBundle.getBundle("aclMessageBundle", locale);

    return messages;
  }

  // Die ausgewählte Sprache wird in "language.cfg"-Datei gespeichert

  public ResourceBundle setLanguage
                         (String language,
                          String country)
  //--------------------------------------------------------------------------------------------------------
  {
    this.language=language;
    this.country=country;
    // The file is read here, before the FileWriter below truncates it; otherwise the other entries
    // would be lost.
    String[] languagedata=getLanguages();
    try
    {
      BufferedWriter bw=new BufferedWriter(new FileWriter("resource/Admin/language.cfg"));

      bw.write(language+","+country+'\n');

      // Entry i sits at indices 2i-1 and 2i, and entries with the new language are skipped so it
      // appears only once, at the top: with de,DE and en,GB listed and en, GB chosen, the file
      // becomes en,GB then de,DE.
      for(int i=1; i<=Integer.parseInt(languagedata[0]); i++)
      {
        if(!languagedata[2*i-1].equals(language))
          bw.write(languagedata[2*i-1]+","+languagedata[2*i]+'\n');
      }

      bw.close();
    }
    catch(Exception e)
    {
      System.out.println(messages.getString("couldNotReadFile"));
    }

    Locale locale = new Locale(language,country);
    messages = ResourceBundle.getBundle("aclMessageBundle", locale);

    return messages;
  }

  // Liefert die ausgewählte Sprache

  public String getLanguage
                ()
  //----------------------------------------------------------------
  {
    return language;
  }

  // Liefert das Land

  public String getCountry
                ( ) {
        return country;
    }

  // Liefert die möglichen Sprachen und Länder (gespeichert in einem Array)

  public String[] getLanguages
                  ()
  //----------------------------------------------------------------
  {
    try
    {
      BufferedReader br=new BufferedReader(new FileReader("resource/Admin/language.cfg"));
      // Index 0 holds the line count, followed by language and country pairs from index 1. The 100
      // slots fit 49 lines; a 50th overruns the array, and the catch turns that into a null
      // result.
      String[] list=new String[100];
      String s;
      int i=0;
      while((s=br.readLine())!=null)
      {
        list[++i]=s.substring(0,2);
        list[++i]=s.substring(3,5);
      }
      list[0]=String.valueOf(i/2);
      br.close();

      return list;
    }
    catch(Exception e)
    {
      System.out.println(messages.getString("couldNotReadFile"));
    }

    return null;
  }
}
