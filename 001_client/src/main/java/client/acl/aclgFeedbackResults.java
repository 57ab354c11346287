package client.acl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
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

/**
 * Graphics showing the results of one feedback question.
 */
public class aclgFeedbackResults extends JPanel {
	
	/**
	 * Overrided <code>JLabel</code> to create a diagram.
	 */
	public static class DiagLabel extends JLabel{
		
		private final aclgFeedbackResults outer;

		/**
		 * This constructor needs a reference to the outer class.
		 *
		 * @param outer the reference to the outer class
		 */
		public DiagLabel (aclgFeedbackResults outer) {
			this.outer = outer;
		}
		
		private void drawXBar(Graphics g, int x1, int y1, int x2, int y2, int i) {
			g.setColor(barBCol[i]);
			g.fillRect(x1,y1,x2-x1,y2-y1);
			g.setColor(barOCol[i]);
			g.drawRect(x1,y1,x2-x1,y2-y1);
		}
		
		public void paint(Graphics g) {
			System.out.println("PAINt");
			// made once; adding it again only moves it back to the same place
			if (outer.slider == null)
				outer.slider = new JSlider(0,outer.max,0);
			add(outer.slider);
			super.paint(g);			
			int x = this.getWidth();
			int y = this.getHeight();
			int stPt; // distance in pixels to start the diagram
			int width; // width of one column of the bar-diagram
			int useColor;
			// Below 80 px of height or 100 px of width nothing is drawn after super.paint.
			if (y < (4*20)) return;
			if (x < 100) return;
			g.setColor(bgrnCol);
			g.fillRect(0,0,x,y);
			g.setFont(normFont);
			g.setColor(textCol);
			g.drawString(outer.name,5,4+8);
			g.setFont(smalFont);
			outer.tTotal.setText(String.valueOf(outer.ttl));
			outer.tAbstain.setText(String.valueOf(outer.curVal[0]));
			g.setColor(gridCol);
			// Keeps a 20 px left margin for the axis labels and 5 px on the right. A 420 px label
			// with max 5 gives 79 px per column.
			double distX = (((double)(x-25))/((double)outer.max)); // compute distance in pixels between two steps X-axis
			double distY = (((double)(y-45))/5); // compute distance in pixels between two steps Y-axis
			for (int i=1; i<=outer.max; i++) g.drawLine(20+((int) (i*distX)), 30, 20+((int) (i*distX)) , y-15);
			for (int i=0; i<5; i++) g.drawLine(20, 30 + ((int) (i*distY)), x-5, 30 + ((int) (i*distY)));
			// stPt centres a bar in its column. The bar spans stPt ± width, so it fills about two
			// thirds of the column.
			stPt = ((int) (distX/2));
			width = ((int) (distX/3));
			// Rebuilds the table on every paint so its rows follow curVal: the answers, a blank
			// row, abstain, a blank row, then the three scale descriptions.
			outer.model=new DefaultTableModel();
			outer.tbResult.setModel(outer.model);
			outer.model.addColumn("answer");
			outer.model.addColumn("value");
			for (int i=1; i<=outer.max; i++) {
				outer.model.addRow(new Object[] {
					"answer"+i,
					""+outer.curVal[i]
				});
				// Maps a column's share of the largest count to a colour index 0..9, red for few
				// votes and green for the most. For example, 3 votes with maxVal 6 gives (int) 4.5
				// = 4. maxVal is never below 1, so this never divides by zero.
				useColor = ((int) (9.0*((float) outer.curVal[i]/outer.maxVal)));
				// Bar height is (y-45)/diagHght pixels per vote, measured up from the baseline
				// y-15. With y=245, diagHght=10 and 4 votes, the bar is 80 px tall. Because
				// diagHght is at least maxVal, the tallest bar stays inside the grid.
				drawXBar(g, 20+stPt-width+((int) (((i-1)*distX))),  y-15-((int) ((((double)(y-45))/outer.diagHght)*outer.curVal[i])), 20+stPt+width+((int) (((i-1)*distX))), y-15, useColor);
				g.setColor(textCol);
				g.drawString(String.valueOf(i), 20+stPt-2+((int) (((i-1)*distX))), y-3);
				} // for (int i
				outer.model.addRow(new Object[] {
					"",
					""
				});
			outer.model.addRow(new Object[] {
				"abstain",
				""+outer.curVal[0]
			});
			outer.model.addRow(new Object[] {
				"",
				""
			});
			outer.model.addRow(new Object[] {
				"minimum",
				""+outer.minDesc
			});
			outer.model.addRow(new Object[] {
				"middle",
				""+outer.midDesc
			});
			outer.model.addRow(new Object[] {
				"maximum",
				""+outer.maxDesc
			});
			g.setColor(lineCol);
			g.drawLine(20,32-4,20,y-10); // -10 to fill up the rounded corners
			g.drawLine(15,y-15,x-5,y-15);
			if (outer.avg >= 1) {
				// Places the marker on the scale, centred like a bar. With avg 1 this is
				// 20+distX-stPt, which is about the centre of column 1 at 20+stPt.
				int avgX = 20-stPt+((int) (((double)(x-25))/outer.max*outer.avg));
				g.setColor(gridCol);
				g.fillPolygon(new int[] {avgX,avgX-4,avgX+4},new int[] {y-14,y-7,y-7},3);
				g.setColor(lineCol);
				g.drawPolygon(new int[] {avgX,avgX-4,avgX+4},new int[] {y-14,y-7,y-7},3);
				// Shows three decimals, for example 2.5 becomes "2.500".
				outer.tAverage.setText(String.valueOf(twoPointThree.format(outer.avg)));
			} else {
				outer.tAverage.setText(outer.messages.getString("na")); // when no scores given            
			}
			g.setColor(textCol);
			g.drawString(String.valueOf(outer.diagHght),5,35);
			g.drawString("0",5,y-17);
			// Every repaint writes the current counts back to the stored feedback.
			outer.toTxt();
		}
		
	}
	
	String name; // name of the question
    	int max; // maximum (scale) of the question, curVal needs at least max+1 entries
    	String minDesc; // description of the minimum of the rating (optional)
    	String midDesc; // middle-description (optional)
    	String maxDesc; // description of the maximum of the rating (optional)
    	String description; // description of the whole question (optional)
    	/**
    	 * Eleven entries fit abstain plus a scale of up to 10.
    	 */
    	int[] curVal = new int[11]; // stores the amount of votes per value
    	int ttl; // amount of votes
    	double avg; // average of votes
    	double var; // variance of votes
    	int diagHght; // height of the diagram, depends on maxVal
    	int maxVal; // maximum value of one of the columns in curVal
    	DiagLabel diagram; // the label to show the diagram
    	acltFeedback txtFeedback = new acltFeedback(); // to set the feedback-txt
    	JSlider slider; // slider added to the diagram
    	static boolean updSlider = false;
    	private JLabel lResult = new JLabel();
    	private JLabel lAverage = new JLabel();
    	private JTextField tAverage = new JTextField();
    	private JLabel lTotal = new JLabel();
    	private JTextField tTotal = new JTextField();
    	private JLabel lAbstain = new JLabel();
    	private JTextField tAbstain = new JTextField();
    	private JTable tbResult = new JTable();
    	private DefaultTableModel model = new DefaultTableModel();
    	public static final String VERSION = "2.0"; //Version string
    	private ResourceBundle messages;
    	public aclLanguage Language = new aclLanguage();
    	private HashMap results = new HashMap();
    	
    	boolean superUser() {return AdministratorClient.access > 1;}

    static final Color bgrnCol = Color.white;
    static final Color textCol = Color.black;
    static final Color lineCol = Color.black;
    static final Color gridCol = new Color(150,150,150);
    static final Color[] barBCol = {new Color(255,0,0), new Color(255,57,0), new Color(255,114,0), new Color(255,171,0), new Color(255,228,0), new Color(228,255,0), new Color(171,255,0), new Color(114,255,0), new Color(57,255,0), new Color(0,255,0)};
    static final Color[] barOCol = {new Color(128,0,0), new Color(128,29,0),  new Color(128,57,0), new Color(128,85,0), new Color(128,114,0), new Color(114,128,0), new Color(85,128,0),  new Color(57,128,0), new Color(29,128,0), new Color(0,128,0)};
    static final Font normFont = new Font("SansSerif", Font.PLAIN, 12);
    static final Font smalFont = new Font("SansSerif", Font.PLAIN, 9);
    static final DecimalFormat twoPointThree = new DecimalFormat("##.000");
    
	public String[] getInitStrings () {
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
	 * Initialises all graphics and needed arrays.
	 *
	 * @param name the name of this category
	 * @param description the description of this category
	 * @param minDesc the description for the minimum of the rating
	 * @param midDesc the description for the middle of the rating
	 * @param maxDesc the description for the maximum of the rating
	 * @param max the maximum value a rating can get, NOT COUNTING abstaining
	 * @param data the ratings for this category
	 * @param txt where to save the data for this category
	 */
	aclgFeedbackResults(String name, String description, String minDesc, String midDesc, String maxDesc, int max, int[] data, acltFeedback txt) {
		results.clear();
		messages = Language.setLanguage();
		this.name = name;
		this.description = description;
		this.minDesc = minDesc;
		this.midDesc = midDesc;
		this.maxDesc = maxDesc;
		this.max = max;
		txtFeedback = txt;
		// Keeps the caller's array, not a copy, so updateResult changes the array passed in here.
		curVal = data;
		calculate(curVal); // calculate ttl, avg as well as a few other values for the diagram
		this.setSize(640,320);
		this.setPreferredSize(new Dimension(640,320));
				this.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(3, 5, 3, 5),
                    BorderFactory.createEtchedBorder()));
		// Null layout, so every child must get explicit bounds inside the 640x320 panel.
		this.setLayout(null);
		tbResult.setModel(model);
		tbResult.setBounds(new Rectangle(10, 60, 190, 245));
                this.add(tbResult);
                lResult.setBounds(new Rectangle(10, 5, 100, 25));
                lResult.setText(messages.getString("result")); // to view result
		lAverage.setText(messages.getString("average")); // average
		lAverage.setBounds(new Rectangle(10, 30, 80, 25));
		tAverage.setText("0"); // average value
		tAverage.setBounds(new Rectangle(100, 30, 100, 25));
		lTotal.setText(messages.getString("total"));
		lTotal.setBounds(new Rectangle(210, 30, 80, 25));
		tTotal.setText("0"); // total value
		tTotal.setBounds(new Rectangle(300, 30, 100, 25));
		lAbstain.setText(messages.getString("abstain")); // abstained value
		lAbstain.setBounds(new Rectangle(410, 30, 80, 25));
		tAbstain.setText("0");
		tAbstain.setBounds(new Rectangle(500, 30, 100, 25));
                this.add(lResult, null);
		this.add(lAverage, null);
		this.add(tAverage,null);
		this.add(lTotal, null);
		this.add(tTotal, null);
                this.add(lAbstain, null);
		this.add(tAbstain,null);
		diagram = new DiagLabel (this);
		diagram.setBounds(210,60,420,245);
		this.add(diagram);
	} // aclFeedbackResults

    
    /**
     * this method writes the current values into the stored feedback
     * data and saves it
     *
     */
    public void toTxt() {
	    String[] dbData = txtFeedback.getFeedback(name);
	    // Nothing is written when no record exists under this name.
	    if (dbData == null) return;
	    // Clears all 11 count slots (7..17) first, so counts from a larger earlier scale do not
	    // linger. Slot 7 holds the abstentions.
	    for (int i=7; i<=17; i++) dbData[i] = "0";
	    for (int i=0; i<=max; i++) dbData[i+7] = String.valueOf(curVal[i]);
	    // Slot 19 holds all votes including abstentions.
	    dbData[19] = String.valueOf(curVal[0] + ttl);
	    txtFeedback.setFeedback(dbData);
    }
     /**
     * this method reads dbData of aclTxt and saves the result into the
     * current table values
     * @param name name of the dbData to read in
     */
    public void fromDB (String name) {
	    String[] dbData = new String[24];
	    dbData = txtFeedback.getFeedback(name);
	    this.name = dbData[0];
	    this.description = dbData[1];
	    this.minDesc = dbData[2];
	    this.midDesc = dbData[3];
	    this.maxDesc = dbData[4];
	    this.max = Integer.parseInt(dbData[6]);
	    // Reads the count layout that toTxt writes, with max taken from slot 6.
	    for (int i=0; i<=this.max; i++) this.curVal[i] = Integer.parseInt(dbData[i+7]);
    }

    public void init (String name, String description, String minDesc, String midDesc, String maxDesc, int max) {
	    this.name = name;
	    this.description = description;
	    this.minDesc = minDesc;
	    this.midDesc = midDesc;
	    this.maxDesc = maxDesc;
	    this.max = max;
    }

    public String[] getData () {
	    txtFeedback.init();
	    return txtFeedback.getFeedback(name);
    }

    public void setData (String[] data) {
	    txtFeedback.setFeedback(data);
	    // Stores the record, then reloads this panel's fields from it using the name in slot 0 and
	    // computes the totals of its counts.
	    this.fromDB(data[0]);
	    this.calculate(curVal);
    }

    /**
     * reads the data of a question; falls back to defaults on error
     * @param data stream to read the question data from
     */
    public void processLine (DataInputStream data) {
	    try {
		    this.description = data.readUTF();
		    this.minDesc = data.readUTF();
		    this.midDesc = data.readUTF();
		    this.maxDesc = data.readUTF();
		    // Fields must be read in stream order: four strings, a flag, the option count, then
		    // the response count.
		    data.readBoolean(); 	//skip discrete flag
		    int options = data.readInt();	//get answer-options
		    // Keeps max small enough that curVal[0..max] and slots 7..7+max exist.
		    if (options < 0 || options >= this.curVal.length || options > 10) {
			    throw new IOException("invalid number of answer-options: " + options);
		    }
		    this.max = options;
		    data.readInt();		//skip number of responses
	    } catch (Exception e) {
		    this.max = 5;
		    this.description = "---";
		    this.minDesc = "min";
		    this.midDesc = "mid";
		    this.maxDesc = "max";
		    this.curVal = new int[6];
		    for (int i=0; i<=5; i++)this.curVal[i] = 0;
		    e.printStackTrace();
	    }// catch
    }

/**
 * Calculates all needed values for further graphic-creation.
 *
 * This method sets all the needed parameters, validates
 * and repaints this panel.
 */
    
	void calculate(int[] values) {
		this.curVal = values;
		// compute total
		this.ttl = 0;
		this.avg = 0.0d;
		this.diagHght = 5;
		this.maxVal = 1; // defaults to one to prevent divided by zero-errors
		// Index 0 holds abstentions, so it is left out of ttl, avg and maxVal. For example,
		// {2,1,0,3} with max 3 gives ttl 4, avg (1+9)/4 = 2.5 and maxVal 3.
		for (int i=1; i<=this.max; i++) {
			this.ttl += this.curVal[i];
			this.avg += this.curVal[i]*i;
			if (this.curVal[i] > this.maxVal) this.maxVal = this.curVal[i];
		} // for (int i
		while (this.maxVal > this.diagHght) diagHght += 5;
		// With no votes this is 0.0/0, which gives NaN. NaN fails the avg >= 1 test in paint, so
		// the average shows as "na".
		this.avg /= this.ttl; // compute average
		this.validate();
		this.repaint();
	} // calculate
 /**
  * re-calculates the current shown data
  * this method is used to update the graphics of
  * the current shown feedback-result
  *
  */
	public void updateData(DataInputStream data) {
		this.processLine(data);
		this.calculate(curVal);
	}
	
	
/**
 * Get the maximum.
 *
 * This returns the maximum.
 *
 * @return int the maximum
 */
    public int getMax() {
	    return this.max;
    }
    
/**
 * Get the name.
 *
 * This returns the name.
 *
 * @return String the name
 */
    public String getName() {
	    return this.name;
    }
    
/**
 * Get the actual object of aclTxt to its write feedback-data.
 *
 * This method returns the actual DB of the feedback.
 *
 * @return acltFeedback db
 */
    public acltFeedback getTxt() {
	    return this.txtFeedback;
    }

/**
 * Get the abstain-votes of the question.
 *
 * This implementation always returns 0.
 *
 * @return int
 */
    public int getAbstain () {
	    return 0;
    }

/**
 * Get the total.
 *
 * This method just returns the total amount of votes.
 *
 * @return int total amount of votes
 */
    public int getTotal () {
	    return this.ttl;
    }

/**
 * Get the average.
 *
 * This method just returns the average of votes.
 *
 * @return double average of votes
 */
    public double getAverage () {
	    return this.avg;
    }
    public int[] updateResult (String user, int answer) {
    	    results.remove(new String(user));
    	    // The server's own entries "(init)" and "(updt)" only remove an entry and are never
    	    // counted.
    	    if (!user.equals("(init)") && !user.equals("(updt)")) results.put(new String(user), new Integer(answer));
	    for (int i = 0; i <= this.max; i++) this.curVal[i] = 0;
	    for (int i = 0; i<results.size(); i++) {
		    // The map holds one answer per user, so each user counts once and a new answer
		    // replaces the old one. The answer is used as the index into curVal, so it must be
		    // 0..max, with 0 meaning abstain.
		    this.curVal[Integer.parseInt(results.get(results.keySet().toArray()[i]).toString())] ++;
	    }
	    toTxt();
	    return curVal;
    }

    /**
     * closes this viewer and removes its category
     */
    public void close() {
    	// Slot 22 holds the category number as text.
    	AdministratorClient.removeCat(Integer.parseInt(txtFeedback.getFeedback(name)[22]));
    }
} // aclFeedbackResults
