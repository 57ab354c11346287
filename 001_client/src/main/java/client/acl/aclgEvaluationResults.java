/*
 * Shows the tally of one rated question as a Swing panel: a table of per-answer counts, fields for
 * average, total and abstentions, and a bar chart drawn by the nested label. Counts live in
 * curVal, where index 0 holds abstentions and 1..max the answers. calculate derives the total,
 * mean and chart scale from curVal and asks for a repaint. Each paint rebuilds the table, updates
 * the fields and writes the counts back to the shared acltFeedback record through toTxt, whose
 * slots fromDB reads again. Answers arrive one user at a time through updateResult, or as a whole
 * record via setData.
 */
package client.acl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class aclgEvaluationResults extends JPanel {

  String name,
    description,
    minDesc,
    midDesc,
    maxDesc;
  /**
   * In curVal, index 0 counts abstentions and 1..max the answer options; the constructor replaces
   * this 11-slot array with the caller's array.
   */
  int max,
      curVal[] = new int[11],
      ttl;
  double avg,
         var;
  /**
   * diagHght is the chart's top value and maxVal the largest answer count, at least 1; calculate
   * sets both.
   */
  int diagHght,
      maxVal;
  DiagLabel diagram;
  acltFeedback txtEvaluation = new acltFeedback();
  JSlider slider;
  static boolean updSlider = false;
  private JLabel lResult = new JLabel(),
                 lAverage = new JLabel(),
                 lTotal = new JLabel(),
                 lAbstain = new JLabel();
  private JTextField tAverage = new JTextField(),
                     tTotal = new JTextField(),
                     tAbstain = new JTextField();
  private JTable tbResult = new JTable();
  private DefaultTableModel model = new DefaultTableModel();
  public static final String VERSION = "2.0";
  private ResourceBundle messages;
  public aclLanguage Language = new aclLanguage();
  /**
   * Maps each user name to that user's latest answer; updateResult rebuilds curVal from its
   * values.
   */
  private HashMap results = new HashMap();
  boolean superUser() {return AdministratorClient.access > 1;}
  // Bar chart of the answer counts; also refreshes the result table and text fields
  public static class DiagLabel extends JLabel {
    private final aclgEvaluationResults owner;
    public DiagLabel(aclgEvaluationResults owner) {
      this.owner = owner;
    }
    /**
     * Fills with colour i of barBCol and outlines with the darker matching colour of barOCol, so i
     * must lie in 0..9.
     */
    private void drawXBar(Graphics g,int x1,int y1,int x2,int y2,int i
    ) {
      g.setColor(barBCol[i]);
      g.fillRect(x1,y1,x2-x1,y2-y1);
      g.setColor(barOCol[i]);
      g.drawRect(x1,y1,x2-x1,y2-y1);
    }
  public void paint(Graphics g) {
  System.out.println("PAINt");
  // made once; adding it again only moves it back to the same place
  if (owner.slider == null)
    owner.slider = new JSlider(JSlider.HORIZONTAL,0,owner.max,0);
  add(owner.slider);
  super.paint(g);
  int i,x1,c;
  int X = this.getWidth();
  int Y = this.getHeight();

  // Below 100 by 80 pixels nothing is drawn, and the fields and table are not refreshed either.
  if (Y < 80) return;
  if (X < 100) return;

  g.setColor(bgrnCol);
  g.fillRect(0,0,X,Y);

  g.setFont(normFont);
  g.setColor(textCol);
  g.drawString(owner.name,5,12);
  g.setFont(smalFont);
  owner.tTotal.setText(String.valueOf(owner.ttl));
  owner.tAbstain.setText(String.valueOf(owner.curVal[0]));

  g.setColor(gridCol);
  // Columns split the width right of the 20-pixel axis into max slots and rows split the height
  // into five bands; width 420 and max 5 give distX = 79.0.
  double distX = (X-25.) / (double)owner.max;
  double distY = (Y-45.) / 5.;

  for (i = 1; i <= owner.max; i++) {

    g.drawLine(20+(int)((double)i*distX),30,
               20+(int)((double)i * distX),Y-15);
  }
  for (i = 0; i < 5; i++) {
      g.drawLine(20,30+(int)((double)i * distY), X - 5,
                 30 + (int) ((double) i * distY));
  }
  // Each bar is centred half a slot into its column and is two thirds of a slot wide.
  int stPt = (int) (distX / 2.);
  int width = (int) (distX / 3.);
  // A fresh model is built on every paint so the table never keeps rows from an earlier count.
  owner.model = new DefaultTableModel();
  owner.tbResult.setModel(owner.model);
  owner.model.addColumn("answer");
  owner.model.addColumn("value");
  for (i = 1; i <= owner.max; i++) {
   owner.model.addRow(new Object[]{("answer" + i),(""+owner.curVal[i])});
   // Colour level scales the count against the largest count: count 3 with maxVal 6 gives 4.5,
   // truncated to 4, and the largest bar always gets 9, the greenest.
   c = (int)((float) owner.curVal[i] / (float) owner.maxVal * 9.);
   // Height is the count's share of diagHght times the plot height, so a count equal to diagHght
   // reaches the top grid line.
   drawXBar(g,
      20+stPt-width+(int)((i-1)*distX),
      Y-15 - (int)((Y-45.) / (double)owner.diagHght * (double)owner.curVal[i]),
      20+stPt+width+(int)((i-1)*distX),
      Y-15,
      c);

      g.setColor(textCol);
  // Labels run 0%, 20%, 40% by answer position, so with max 6 the last one reads 100%.
  g.drawString(String.valueOf((i-1)*20)+"%",
               20+stPt-2+(int)((i-1)*distX),Y-3);

  }
  // A blank row separates the answer rows from the abstain row.
  owner.model.addRow(new Object[]{"",""});
  owner.model.addRow(new Object[]{"abstain",""+owner.curVal[0]});
  g.setColor(lineCol);
  g.drawLine(20,28,20,Y-10);
  g.drawLine(15,Y-15,X-5,Y-15);

  // With no answers calculate divides 0 by 0, so avg is NaN, this test fails and the field shows
  // the localized "na" text with no marker.
  if (owner.avg >= 1) {
    // Places the marker at the mean: avg 1 lands at the centre of the first column and avg max at
    // the centre of the last.
    x1 = (20 - stPt) + (int) ((X - 25) / (double) owner.max * owner.avg);
    g.setColor(gridCol);
    g.fillPolygon(new int[]{x1, x1 - 4, x1 + 4},
                  new int[]{Y - 14, Y - 7, Y - 7},
                  3);
    g.setColor(lineCol);
    g.drawPolygon(new int[]{x1, x1 - 4, x1 + 4},
                  new int[]{Y - 14, Y - 7, Y - 7},
                  3);
    // The format always shows three decimals, so 3.5 becomes 3.500.
    owner.tAverage.setText(String.valueOf(twoPointThree.format(owner.avg)));
  }
  else {
    owner.tAverage.setText(owner.messages.getString("na"));
  }
  g.setColor(textCol);
  g.drawString(String.valueOf(owner.diagHght),5,35);
  g.drawString("0",5,Y-17);
  // Each repaint also writes the counts into the feedback record.
  owner.toTxt();
}
  }
  /**
   * Order matches the constructor's text parameters, with max as a string in the last slot.
   */
  public String[] getInitStrings() {
    String[] init = new String[6];
    init[0] = name;
    init[1] = description;
    init[2] = minDesc;
    init[3] = midDesc;
    init[4] = maxDesc;
    init[5] = String.valueOf(max);
    return init;
  }
  /**
   * Keeps the data array itself as curVal, so counts changed here also appear in the caller's
   * array; layout is absolute, table left and chart right.
   */
  aclgEvaluationResults(String name,String desc,String minDesc,String midDesc,String maxDesc,
                        int max,int[] data,acltFeedback txt) {
    results.clear();
    messages = Language.setLanguage();
    this.name = name;
    this.description = desc;
    this.minDesc = minDesc;
    this.midDesc = midDesc;
    this.maxDesc = maxDesc;
    this.max = max;
    txtEvaluation = txt;
    curVal = data;
    calculate(curVal);
    this.setSize(640,320);
    this.setPreferredSize(new Dimension(640,320));
    this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
        createEmptyBorder(3,5,3,5), BorderFactory.createEtchedBorder()));
    setLayout(null);
    tbResult.setModel(model);
    tbResult.setBounds(new Rectangle(10, 60, 190, 245));
    add(tbResult);

    lResult.setBounds(new Rectangle(10, 5, 100, 25));
    lResult.setText(messages.getString("result"));

    lAverage.setText(messages.getString("average"));
    lAverage.setBounds(new Rectangle(10, 30, 80, 25));
    tAverage.setText("0");
    tAverage.setBounds(new Rectangle(100, 30, 100, 25));

    lTotal.setText(messages.getString("total"));
    lTotal.setBounds(new Rectangle(210, 30, 80, 25));
    tTotal.setText("0");
    tTotal.setBounds(new Rectangle(300, 30, 100, 25));

    lAbstain.setText(messages.getString("abstain"));
    lAbstain.setBounds(new Rectangle(410, 30, 80, 25));
    tAbstain.setText("0");
    tAbstain.setBounds(new Rectangle(500, 30, 100, 25));

    this.add(lResult, null);
    this.add(lAverage, null);
    this.add(tAverage, null);
    this.add(lTotal, null);
    this.add(tTotal, null);
    this.add(lAbstain, null);
    this.add(tAbstain, null);
    diagram = new DiagLabel(this);
    diagram.setBounds(210, 60, 420, 245);

    this.add(diagram);

  }
    /**
     * Record layout shared with fromDB: slot 7 holds abstentions, slots 8..7+max the answer
     * counts, slot 19 abstentions plus total. Slots 7..17 are zeroed first so counts left from a
     * larger max are cleared.
     */
    public void toTxt() {
    String[] dbData = txtEvaluation.getFeedback(name);
    for (int i=7;i<=17;i++)
      dbData[i]="0";
    for (int i=0;i<=max;i++)
      dbData[i+7] = String.valueOf(curVal[i]);
    dbData[19] = String.valueOf(curVal[0]+ttl);
    txtEvaluation.setFeedback(dbData);

  }
  /**
   * Reads back what toTxt writes: texts from slots 0..4, max from slot 6, counts from slot 7 on
   * into the existing curVal, which must hold max+1 entries.
   */
  public void fromDB(String name) {
    String[] dbData = new String[24];
    dbData = txtEvaluation.getFeedback(name);
    this.name = dbData[0];
    description = dbData[1];
    minDesc = dbData[2];
    midDesc = dbData[3];
    maxDesc = dbData[4];
    max = Integer.parseInt(dbData[6]);
    for (int i=0;i<=max;i++)
      curVal[i] = Integer.parseInt(dbData[i+7]);


  }
  /**
   * Sets only the texts and max; counts and derived values stay as they were.
   */
  public void init(String name,String desc,String minDesc,String midDesc,String maxDesc, int max) {
    this.name = name;
    this.description = desc;
    this.minDesc = minDesc;
    this.midDesc = midDesc;
    this.maxDesc = maxDesc;
    this.max = max;

  }
  public String[] getData() {
    return txtEvaluation.getFeedback(name);
  }
  /**
   * The record is stored first so fromDB can find it by its own name, then totals are recomputed.
   */
  public void setData(String[] data) {
    txtEvaluation.setFeedback(data);
    fromDB(data[0]);
    calculate(curVal);

  }
  /**
   * Reads four UTF strings, a boolean, the answer count and one more int, in that order; counts
   * are not in the stream. Any read failure falls back to a five-answer question with zeroed
   * counts.
   */
  public void processLine(DataInputStream data) {

    try {
      description = data.readUTF();
      minDesc = data.readUTF();
      midDesc = data.readUTF();
      maxDesc = data.readUTF();
      // skipped field
      data.readBoolean();
      max = data.readInt();
      // skipped field
      data.readInt();
    }
    catch ( Exception e ) {
      max = 5;
      description = "---";
      minDesc = "min";
      midDesc = "mid";
      maxDesc = "max";
      curVal = new int[6];
      for (int i = 0; i <= 5; i++)
        curVal[i] = 0;
      e.printStackTrace();

    }

  }
  /**
   * Total and mean use only answers 1..max, so abstentions count toward neither; counts 2 at
   * answer 1 and 2 at answer 3 give ttl 4 and avg (2+6)/4 = 2.0.
   */
  void calculate(int[] values) {
    curVal = values;
    ttl = 0;
    avg = 0.;
    diagHght = 5;
    maxVal = 1;
    for (int i = 1; i <= max; i++) {
      ttl += curVal[i];
      avg += (double) (curVal[i] * i);
      if (curVal[i] > maxVal)
        maxVal = curVal[i];
    }
    // Raises the chart top in steps of five until it covers the largest count: maxVal 12 gives
    // diagHght 15.
    while (maxVal > diagHght)
      diagHght += 5;
    avg /= (double) ttl;

    validate();
    repaint();

  }
  public void updateData(DataInputStream data) {
    processLine(data);
    calculate(curVal);
  }
  public int getMax() {
    return max;
  }
  public String getName() {
    return name;
  }
  public acltFeedback getTxt() {
    return txtEvaluation;
  }
  public int getAbstain() {
    return 0;
  }
  public int getTotal() {
    return ttl;
  }
  public double getAverage() {
    return avg;
  }
  public int[] updateResult(String user, int answer) {
    // Each user keeps only the latest answer. The server's own "(init)" and "(updt)" only remove
    // and trigger a recount.
    results.remove(new String(user));
    if (!user.equals("(init)") && !user.equals("(updt)"))  results.put(new String(user),new Integer(answer));
    // Each stored answer is used as an index into curVal, so answers must lie in 0..max; ttl and
    // avg are not recomputed here, only by calculate.
    for (int i=0;i<=max;i++)
      curVal[i] = 0;
    for (int i=0;i<results.size();i++) curVal[Integer.parseInt(results.get(results.keySet().toArray()[i]).toString())]++;

    toTxt();
    return curVal;
  }
  public void close() {
    // Slot 22 of the record holds the number passed to removeCat.
    AdministratorClient.removeCat(Integer.parseInt(txtEvaluation.getFeedback(name)[22]));
  }
  static final Color bgrnCol = Color.white;
  static final Color textCol = Color.black;
  static final Color lineCol = Color.black;
  static final Color gridCol = new Color(150, 150, 150);
  /**
   * Ten bar fills from red to green, indexed by the colour level computed in paint; barOCol holds
   * the matching outlines at about half brightness.
   */
  static final Color[] barBCol = {
      new Color(255, 0, 0),
      new Color(255, 57, 0),
      new Color(255, 114, 0),
      new Color(255, 171, 0),
      new Color(255, 228, 0),
      new Color(228, 255, 0),
      new Color(171, 255, 0),
      new Color(114, 255, 0),
      new Color(57, 255, 0),
      new Color(0, 255, 0)};
  static final Color[] barOCol = {
      new Color(128, 0, 0),
      new Color(128, 29, 0),
      new Color(128, 57, 0),
      new Color(128, 85, 0),
      new Color(128, 114, 0),
      new Color(114, 128, 0),
      new Color(85, 128, 0),
      new Color(57, 128, 0),
      new Color(29, 128, 0),
      new Color(0, 128, 0)};
  static final Font normFont = new Font("SansSerif", Font.PLAIN, 12);
  static final Font smalFont = new Font("SansSerif", Font.PLAIN, 9);
  static final DecimalFormat twoPointThree = new DecimalFormat("##.000");
}
