package utility.datamgt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import utility.GraphHelper;
import utility.TextLayout;
import utility.TextLayoutFontRepository;

/**
 * A QuizItem of type Multiple Choice Question.
 * <p>This represents a typical multiple choice question as used in standardized tests, where
 * there are a number of answer statements, and for each of those statement, a boolean value
 * indicates whether that very statement is true for the question. Typically, only one statement
 * is correct, but we allow arbitrary numbers.
 */
public class QuizItem_MMC extends QuizItem {
  public static final String VERSION="2.0.0001";

  /** [A..O] */
  public static final String[] ALPH={"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O"};

  /** BCM: only at least all correct gives points :-) */
  public static final int CORR_BINARY=1;
  /** HARD: at least (correct-1) or all correct */
  public static final int CORR_HARD=2;
  /** FAIROK: at least half the answers correct */
  public static final int CORR_FAIR=3;
  /** EQUAL: proportional to the number of correct answers */
  public static final int CORR_EQUAL=4;

  /** The possible answers, as stored here. */
  public XMLText[] statements;
  /** Answer explanations. The index corresponds to the statements index. */
  public String[] explanation;
  /** The correct answers. The index corresponds to the statements index. */
  public boolean[] corranswers;
  /** The calculation method. This is one of the CORR_* constants. */
  public int calcmethod;
  /** The image that ImagePanel draws while QuizItem_MC.image is null. */
  public static Image image;
  
  /**
* Provide all values
   */
  public QuizItem_MMC(String name, LinkedList question, String tip, int score, XMLText[] statements, boolean[] corranswers, int calcmethod){
    this.name=name; this.question=question; this.tip=tip; this.score=score; this.statements=statements; this.corranswers=corranswers; this.calcmethod=calcmethod;
  }

  public QuizItem_MMC(String name, LinkedList question, String tip, int score, XMLText[] statements, String[] explanation, boolean[] corranswers, int calcmethod){
   this(name,question,tip,score,statements,corranswers,calcmethod);
   this.explanation=explanation;
  }

  /** No arg for XMLFactory */
  public QuizItem_MMC(){
  }

  public boolean restoreBody(Element data){
   try{
     // A missing or non-numeric "scoremeth" makes parseInt throw, so the method returns false;
     // fields assigned before the failure stay replaced.
     calcmethod=Integer.parseInt(data.getAttribute("scoremeth"));
     // Only the first "answer" element is read, and the tag search also matches nested
     // descendants.
     Element dAnswer=(Element)data.getElementsByTagName("answer").item(0);
     NodeList ansCont=dAnswer.getElementsByTagName("statement");
     corranswers=new boolean[ansCont.getLength()];
     statements=new XMLText[ansCont.getLength()];
     explanation=new String[ansCont.getLength()];
     for(int i=0; i<ansCont.getLength(); i++){
       Element stmnt=(Element)ansCont.item(i);
       statements[i]=XMLText.restoreText(stmnt);
       // An absent "expl" attribute yields an empty string, which matches what saveToXML omits.
       explanation[i]=stmnt.getAttribute("expl");
       // Only the exact value "true" marks a correct statement; saveToXML writes the attribute
       // only for correct ones, so absence means false.
       corranswers[i]=stmnt.getAttribute("correct").equals("true");
      }
   }
   catch(Exception e){
    e.printStackTrace();
    return false;
    }
   return true;
  }
  
  public boolean saveToXML(Document main, Element anchor){
   try{
    // The common fields go first, so the scoring method and answers are written after them on the
    // same anchor.
    if(!super.saveToXML(main,anchor)) return false;
    anchor.setAttribute("scoremeth",String.valueOf(calcmethod));
    Element ansE=main.createElement("answer");
    // Requires corranswers and explanation to be at least as long as statements.
    for(int i=0; i<statements.length; i++){
      Element elemE=main.createElement("statement");
      if(corranswers[i]) elemE.setAttribute("correct","true");
      if(explanation[i]!=null && !explanation[i].equals("")) elemE.setAttribute("expl",explanation[i]);
      statements[i].saveToXML(main,elemE);
      ansE.appendChild(elemE);
      }
    anchor.appendChild(ansE);
    }
   catch(DOMException e){
    return false;
    }
   return true;
  }

  public boolean saveToBytestream(DataOutputStream dos, HashMap parameters){
    if(!super.saveToBytestream(dos,parameters)) return false;
    try{
      // Readers depend on this order: type tag, a boolean, the statement count, then each
      // statement. Which answers are correct is not written.
      dos.writeUTF("MMC");
      dos.writeBoolean(false);
      dos.writeInt(statements.length);
      for(int i=0; i<statements.length; i++){
        if(!statements[i].saveToBytestream(dos,parameters)) return false;
        }
      }
    catch(IOException e){
      return false;
      }
     return true;
    }

  /**
   * The result string holds one character per statement, "1" for selected, or is "-" when
   * unanswered. The user must be a key of resultSet, and the string must be at least
   * statements.length long.
   */
  public int calculateScore(HashMap resultSet, String user){
   int ret=0;
   String result=(String)resultSet.get(user);
   if(result.equals("-")) return 0;
   for(int i=0; i<statements.length; i++){
     // A statement counts when the choice matches the key, so leaving out a wrong statement earns
     // as much as picking a right one. Example: key {true,false,true} and "100" give 2.
     if((result.substring(i,i+1).equals("1"))==corranswers[i]) ret++;
    } 
   return ret;
  }
    
  /**
   * Example with 4 statements and score 10: BINARY gives 10 only for 4. HARD gives 10 for 4 and 5
   * for 3. FAIR gives 10 for 4 and 5 for 2 or 3. EQUAL gives 7.5 for 3. An unknown method gives 0.
   */
  public double rateScore(int result){
    if(calcmethod==CORR_BINARY) return (result==corranswers.length)?score:0.0;
    if(calcmethod==CORR_HARD) return (result==corranswers.length)?score:(result==corranswers.length-1)?score/2.0:0.0;
    // The half is integer division, so with 5 statements, 2 matches already earn half the score.
    if(calcmethod==CORR_FAIR) return (result==corranswers.length)?score:(result>=corranswers.length/2)?score/2.0:0.0;
    if(calcmethod==CORR_EQUAL) return ((double)result)/corranswers.length*score;
    return 0.0;
  }

  /**
* Returns a quite complicated aggregation of the results.
* One value and the quantity with which it occurs in recorded answers.
* @return an object[4] of header1, data1, header2, data2, where the data tables contain
* <ul>
* <li>The amount the values were selected (rel/abs)</li>
* <li>Number of correct statements, how often reached (abs/rel) and the resulting score</li></ul>
* Object[][] is organized [cnt]{abs, rel, correct, description} and [cnt]{#correct, total, relative, score}
   */
  public Object[] getAccResults(HashMap resultSet){
   Object[] header1={"total","relative","correct","description"};
   Object[] header2={"#correct", "total", "relative", "score"};
   // Row 0 of data1 holds the unanswered count; row i holds statement i-1. data2 has one row per
   // possible match count, 0..n.
   Object[] data1=new Object[statements.length+1][];
   Object[] data2=new Object[statements.length+1][];
   Object[] ret={header1,data1,header2,data2};
   Iterator it=resultSet.keySet().iterator();
   // cnt_crd needs n+1 slots because calculateScore returns 0..n.
   int cnt_abst=0, cnt_stt[]=new int[statements.length], cnt_crd[]=new int[statements.length+1], cnt_total=0; 
   while(it.hasNext()){
     String user=(String)it.next();
     cnt_total++;
     String userres=(String)resultSet.get(user);
     if(userres.equals("-")) 
      cnt_abst++;
     else{
      for(int i=0; i<statements.length; i++){
        if(userres.substring(i,i+1).equals("1")) cnt_stt[i]++;
        }
      cnt_crd[calculateScore(resultSet,user)]++;
      }
     }
   for(int i=0; i<statements.length+1; i++)
    if(i==0) data1[i]=new Object[]{new Integer(cnt_abst), new Double(100.0/cnt_total*cnt_abst), null, "(not answered)"};
    else  data1[i]=new Object[]{new Integer(cnt_stt[i-1]), new Double(100.0/cnt_total*cnt_stt[i-1]), (corranswers[i-1])?Boolean.TRUE:Boolean.FALSE, statements[i-1]};
   for(int i=0; i<statements.length+1; i++) 
    data2[i]=new Object[]{new Integer(i), new Integer(cnt_crd[i]), new Double(100.0/(cnt_total-cnt_abst)*cnt_crd[i]), new Double(rateScore(i))};
   return ret;
  }

  public String getAccResultsAsString(HashMap resultSet){
   Object[] data=getAccResults(resultSet);
   return printTable("| tot | relatv. | C | description                              |","| %3d | %6.2f%% | %1.1s | %-40.40s |",(Object[][])data[1])
    +"\n"+printTable("| cor | tot | relatv. | scor |","| %3d | %3d | %6.2f | %4.2f |",(Object[][])data[3]);
   }

  public Object[] getDetResults(HashMap resultSet){
   Object[] header=new Object[3+statements.length];
   header[0]="username"; header[1]="correct"; header[2]="score";
   for(int i=0; i<statements.length; i++)
     header[3+i]=(corranswers[i]) ?("["+ALPH[i]+"]") :(" "+ALPH[i]+" ");
   // There is one row per key in HashMap iteration order.
   Object[] data=new Object[resultSet.size()][];
   Object[] ret={header,data};
   Iterator it=resultSet.keySet().iterator();
   int cnt=0;
   while(it.hasNext()){
    String user=(String)it.next();
    String userres=(String)resultSet.get(user);
    if(userres.equals("-")){
     Object[] temp=new Object[3+statements.length];
     data[cnt++]=temp;
     // Unanswered users get zero and null cells, so the row width matches answered rows.
     temp[0]=user; temp[1]=new Double(0.0); temp[2]=new Double(0.0);
     for(int i=0; i<statements.length; i++) temp[i+3]=null;
     continue;
     }
    int creds=calculateScore(resultSet,user);
    double score=rateScore(creds);
    Object[] temp=new Object[3+statements.length];
    data[cnt++]=temp;
    // The fraction of matching statements, for example 3 of 4 gives 0.75.
    temp[0]=user; temp[1]=new Double(1.0/statements.length*creds); temp[2]=new Double(score);
    for(int i=0; i<statements.length; i++)
      temp[i+3]=(userres.substring(i,i+1).equals("1"))==corranswers[i] ?Boolean.TRUE :Boolean.FALSE;
    }
   return ret;
   }

  /** Color definitions for interface boxes */
  public static final Color contBoxI=new Color(230,230,240);
  /** Color definitions for interface boxes */
  public static final Color contBoxO=new Color(150,150,180);
  
  /** Paints a box identical to the interface */
  private void drawFBox(Graphics g, int x0, int y0, int x1, int y1){
   // The fill comes before the outline so the border stays visible. The arguments are corners, not
   // a width and height.
   g.setColor(contBoxI);
   g.fillRect(x0,y0,x1-x0,y1-y0);
   g.setColor(contBoxO);
   g.drawRect(x0,y0,x1-x0,y1-y0);
   }
  
  public String getDetResultsAsString(HashMap resultSet){
   Object[] data=getDetResults(resultSet);
   String header="| username             | correct | scor |";
   String format="| %-20.20s | %6.2f%% | %4.2f |";
   for(int i=0; i<statements.length; i++){
     // Header columns are built in step with the format columns, so both must grow together.
     header=header+" "+((corranswers[i])?("["+ALPH[i]+"]"):(" "+ALPH[i]+" "))+" |";
     format=format+" %^3.3s |";
     }
   return printTable(header,format,(Object[][])data[1]);
   }

  /** Whether to draw the detailed results */
  public static boolean detailed=true;

  /** Aggregated results used when sending individual results */
  Object[] details;
  
  /** Returns an image containing a graphic representation of the question's results */
  public Image getResultGraph(Object resultSet, Component gui){
   // Fixed 1000x1000 canvas: question at y 10..180, statements at 190..810, bottom box at
   // 820..990.
   Image output=gui.createImage(1000,1000);
   Graphics2D graphics=(Graphics2D)output.getGraphics();
   Object[][] data=null;
   Object[][] info=null;

   // resultSet is either raw answers or the pair of tables taken from getAccResults slots 1 and 3.
   if(resultSet instanceof HashMap){
    Object[] res=getAccResults((HashMap)resultSet);
    data=(Object[][])res[1];
    info=(Object[][])res[3];
    }
   else{
    data=(Object[][])((Object[])resultSet)[0];
    info=(Object[][])((Object[])resultSet)[1];
    }
   
   graphics.setColor(Color.WHITE);
   graphics.fillRect(0,0,1000,1000);
   graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
   graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
   graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
   TextLayoutFontRepository fonts=new TextLayoutFontRepository(gui,24,Color.BLACK);
   Image quizImg=getFirstImage(gui);
   
   /* layout how the page should look like */
   
   /* the question box */
   drawFBox(graphics,10,10,990,180);
   TextLayout text=TextLayout.layoutText(getQuestionAsText(),fonts,TextLayout.SIZE_HEADLINE);
   if(quizImg!=null){
     // Fits the image into 200x150 keeping its aspect ratio. For example, 400x200 gives scale 0.5
     // and a 200x100 result.
     double scale=Math.min(200.0/quizImg.getWidth(null),150.0/quizImg.getHeight(null));
     int newX=(int)(scale*quizImg.getWidth(null)); int newY=(int)(scale*quizImg.getHeight(null));
     quizImg=quizImg.getScaledInstance(newX,newY,Image.SCALE_AREA_AVERAGING);
     // getScaledInstance loads asynchronously, so this waits until the scaled image is ready
     // before drawing it.
     MediaTracker mt=new MediaTracker(gui);
     mt.addImage(quizImg,0); 
     try{mt.waitForAll();} catch(InterruptedException e){e.printStackTrace();}
     // The wrap width shrinks by the image width so the text does not run under the image.
     text.doLineWrapping(940-newX).doBlocktext();
     graphics.drawImage(quizImg,980-newX,20+(150-newY)/2,null);
     }
   else text.doLineWrapping(960).doBlocktext();
   graphics.setTransform(AffineTransform.getTranslateInstance(20,20));
   if(text.height>150) graphics.transform(AffineTransform.getScaleInstance(1,150./text.height)); //Print small if very long text
   GraphHelper.drawTextLayout(graphics,text,0,0);
   graphics.setTransform(new AffineTransform());
   
   /* the statement boxes */
   
   TextLayout[] descText=new TextLayout[data.length-1];
   // The 620 px band is split with 10 px gaps. For example, 4 statements give (620-30)/4 = 147. At
   // least one statement row is needed, or the integer division fails.
   int boxHeight=(620-10*(descText.length-1))/descText.length;
   for(int i=0; i<descText.length; i++){
     descText[i]=TextLayout.layoutText(((data[i+1][2]==Boolean.TRUE)?"<c009000>":"<cff0000>")+data[i+1][3],fonts,TextLayout.SIZE_NORMAL).doLineWrapping(480+(detailed ?0 :430)).doBlocktext();
     // Without the bar chart, the boxes stretch across to 990.
     drawFBox(graphics,10,190+i*(boxHeight+10),560+(detailed ?0 :430),190+boxHeight+i*(boxHeight+10));
     }
   for(int i=0; i<descText.length; i++){
     graphics.setTransform(AffineTransform.getTranslateInstance(20,200+(boxHeight+10)*i));
     GraphHelper.drawTextLayout(graphics,TextLayout.layoutText(ALPH[i],fonts,TextLayout.SIZE_LARGE),0,0);
     // Descriptions taller than the box are squashed vertically to fit.
     if(descText[i].height>boxHeight-20) graphics.transform(AffineTransform.getScaleInstance(1,(boxHeight-20.)/descText[i].height));
     GraphHelper.drawTextLayout(graphics,descText[i],50,0);
     }
   graphics.setTransform(new AffineTransform());

   /* the bar chart of how often each statement was selected. Display only if toggled. */

   int maxY=190+boxHeight+(descText.length-1)*(boxHeight+10);
   if(detailed){
     drawFBox(graphics,570,190,990,maxY);
     /* Draw a grid */
     graphics.setColor(contBoxI.darker());
     for(int x=580; x<990; x+=20) graphics.drawLine(x,191,x,maxY-1);
     for(int y=190; y<maxY; y+=20) graphics.drawLine(571,y,989,y);
     
     int cortotal=0;
     int total=(Integer)data[0][0];
     for(int i=0; i< descText.length; i++){
       int count=(Integer)data[i+1][0];
       total+=count;
       if(data[i+1][2]==Boolean.TRUE) cortotal=0;
       // The bar is 4 px per percent, so 100% spans 400 px inside the 570..990 box.
       int xwidth=(int)(4.0*(Double)data[i+1][1]);
       int procint=xwidth/4;
       TextLayout procText=TextLayout.layoutText(procint+"%",fonts,TextLayout.SIZE_NORMAL);
       TextLayout countText=TextLayout.layoutText(String.valueOf(count),fonts,TextLayout.SIZE_NORMAL);
       int xtextpos=580+xwidth-10-procText.width;
       // If the label does not fit inside a short bar, it moves to the right of the bar.
       if(xtextpos<590) xtextpos=580+xwidth+10;
       if(data[i+1][2]==Boolean.TRUE) graphics.setColor(new Color(100,200,100));
       else graphics.setColor(new Color(255,120,120));
       // Bars start 30 px below each box top and are 60 px shorter than it.
       graphics.fillRect(580,220+(boxHeight+10)*i,xwidth,boxHeight-60);
       if(data[i+1][2]==Boolean.TRUE) graphics.setColor(new Color(0,100,0));
       else graphics.setColor(new Color(120,0,0));
       graphics.drawRect(580,220+(boxHeight+10)*i,xwidth,boxHeight-60);
       GraphHelper.drawTextLayout(graphics,procText,xtextpos,220+(boxHeight+10)*i+(boxHeight-60-procText.height*2)/2);
       GraphHelper.drawTextLayout(graphics,countText,xtextpos,220+(boxHeight+10)*i+(boxHeight-60-procText.height*2)/2+procText.height);
       }
     }

   /* the bottom box with a grid */

   drawFBox(graphics,10,820,990,990);
   for(int x=20; x<990; x+=20) graphics.drawLine(x,821,x,989);
   for(int y=830; y<990; y+=20) graphics.drawLine(11,y,989,y);
   int xposBar=20; int xposText=20;
    
   graphics.finalize();
   graphics.dispose();
   return output;
   }

  /** Initializes the aggregated results used for individual results */
  public void initIndividualResults(){
   details=(Object[])getAccResults()[1];
   }
  
  /** Returns the results and all necessary information for the content of the 
* result individually. This is a dump of the question, the users result, 
* the correct results, and the data to display the result-graph from.
   */
 public boolean getIndividualResults(String sName, DataOutputStream dos) throws IOException{
  // Clients read this order: tag, name, question, count, then six values per statement.
  dos.writeUTF("MMC");
  dos.writeUTF(name); dos.writeUTF(getQuestionAsText());
  // sName must be present in curResults. initIndividualResults must have filled details first.
  String results=(String)curResults.get(sName);
  int userAnswer=0;
  if(!results.equals("-")) userAnswer=results.indexOf("1"); else userAnswer=-1;
  dos.writeInt(statements.length);
  for(int i=0; i<statements.length; i++){
   dos.writeBoolean(!results.equals("-") && results.substring(i,i+1).equals("1")); // user choice
   dos.writeBoolean(corranswers[i]); // correct
   // details row 0 is the unanswered row, so statement i is at i+1.
   dos.writeInt(((Integer)((Object[])details[i+1])[0]).intValue()); // total
   dos.writeDouble(((Double)((Object[])details[i+1])[1]).doubleValue()); //percent
   dos.writeUTF(statements[i].toString());
   // writeUTF cannot take null, so a missing explanation is sent as an empty string.
   if(explanation[i]!=null)  dos.writeUTF(explanation[i]);
   else dos.writeUTF("");
   }
  return true;
  }

  public boolean hasResultGraph(){
   return true;
   }

  public String toString(){
   return name;
  }
    
  public String getExtQuestionAsText(){
    StringBuffer str=new StringBuffer(getQuestionAsText());
    for(int i=0; i<statements.length; i++){
      str.append("\n").append(" - ");
      if(corranswers[i]) str.append("[");
      str.append(statements[i].toString());
      if(corranswers[i]) str.append("]");
      }
    return str.toString();
    }
}
