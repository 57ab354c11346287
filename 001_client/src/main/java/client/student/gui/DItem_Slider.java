/*
 * Draws a horizontal scale of granularity numbered segments, optionally with an extra abstain
 * segment at the right end, plus a frame marking the selected one. calcHeight sets the height to
 * heightmod percent of sliderheight, loads colours and sizes from the design and layout, and
 * renders the background once into an offscreen image. render copies that image and draws the
 * frame at the position given by value. Clicks arrive as a region index and are passed as text to
 * the receiver; value 0 stands for abstain and 1 to granularity for the segments.
 */
package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import utility.GraphHelper;
import utility.TextLayout;

public class DItem_Slider extends DItem {
	public final static String VERSION = "2.0.0001";
	/**
	 * TYPE_SIMPLE fills one colour. LEFTBEST runs from the best colour on the left through the
	 * middle colour to the worst, RIGHTBEST runs the other way, and MIDDLEBEST mirrors a
	 * worst-to-best half so that both ends are worst and the middle is best.
	 */
	public final static int TYPE_SIMPLE = 0;
	public final static int TYPE_LEFTBEST = 1;
	public final static int TYPE_MIDDLEBEST = 2;
	public final static int TYPE_RIGHTBEST = 3;
	
	private int type;
	private boolean abstain;
	private int  height;
	private int  heightmod;
	private int  granularity;
	private String desc_left;
	private String desc_middle;
	private String desc_right;
	private Image sliderBack; 
	private int segmentwidth;
	private int pads;
	private int backheight;
	DActionReceiver receiver;
	Color param_sldClr, param_sldBrdr, param_sldbackSimp, param_sldbackBest, param_sldbackWrst;
	Color param_sldbackMdl;
	Color param_sldbackBrdr, param_sldbackAbs;
	int param_distabstain, param_sliderborder, param_sliderdist;
	int param_sliderpad;
	
	private void renderSliderBackground() {		
		// the slider background is rendered only once
		if (sliderBack != null)
			return;
		// pads is the margin above and below the bar, at least one and a half small-font lines so
		// the labels fit, e.g. border 2, distance 3 and font height 12 give 18.
		pads = param_sliderborder + param_sliderdist;
		int textpad = page.toolkit.fonts.getHeight(TextLayout.SIZE_SMALL);
		if (textpad*3/2 > pads)
			pads = textpad*3/2;
		backheight = height - 2*pads;
		sliderBack = page.mainWin.createImage(page.width, height);

		// The page width, minus the abstain gap, is shared by granularity segments plus one more
		// for abstain, e.g. width 500, gap 20 and granularity 5 with abstain give 480 / 6 = 80.
		segmentwidth = (page.width - (abstain?param_distabstain:0)) / (granularity + (abstain?1:0));
		// MIDDLEBEST paints only half the width, and each column is mirrored below.
		int mainbackwidth = segmentwidth * granularity / (type==TYPE_MIDDLEBEST?2:1); 

		Color fromColor = null, midColor = null, toColor = null;
		Graphics pad = sliderBack.getGraphics();
		
		if (type == TYPE_SIMPLE)
			pad.setColor(param_sldbackSimp);
		else {
			fromColor = type==TYPE_LEFTBEST?param_sldbackBest:param_sldbackWrst;
			toColor = type==TYPE_LEFTBEST?param_sldbackWrst:param_sldbackBest;
		}
		midColor = param_sldbackMdl;
		int mainbackhalf = mainbackwidth / 2;
		// Columns in the first half blend linearly from fromColor to midColor, and the rest from
		// midColor to toColor, so column mainbackhalf is exactly midColor.
		for (int x=0 ; x<mainbackwidth ; x++) {
			if (type != TYPE_SIMPLE) {
				int newr = 0, newg = 0, newb = 0;
				if (x<mainbackhalf) {
					newr = (int)(fromColor.getRed()+(midColor.getRed()-fromColor.getRed())*((double)x/(double)mainbackhalf));
					newg = (int)(fromColor.getGreen()+(midColor.getGreen()-fromColor.getGreen())*((double)x/(double)mainbackhalf));
					newb = (int)(fromColor.getBlue()+(midColor.getBlue()-fromColor.getBlue())*((double)x/(double)mainbackhalf));
				} else {
					newr = (int)(midColor.getRed()+(toColor.getRed()-midColor.getRed())*((double)(x-mainbackhalf)/(double)mainbackhalf));
					newg = (int)(midColor.getGreen()+(toColor.getGreen()-midColor.getGreen())*((double)(x-mainbackhalf)/(double)mainbackhalf));
					newb = (int)(midColor.getBlue()+(toColor.getBlue()-midColor.getBlue())*((double)(x-mainbackhalf)/(double)mainbackhalf));
				}
				pad.setColor(new Color(newr, newg, newb));
			}
			pad.drawLine(x, pads, x, pads + backheight - 1);
			// second half for mirrored version
			if (type == TYPE_MIDDLEBEST)
				pad.drawLine(mainbackwidth*2-1-x, pads, mainbackwidth*2-1-x, pads + backheight - 1);
		}
		// The abstain segment is flush with the right page edge, leaving the gap between it and
		// the scale.
		if (abstain) {
			pad.setColor(param_sldbackAbs);			
			pad.fillRect(page.width - segmentwidth, pads, segmentwidth, backheight);
		}
		pad.setColor(param_sldbackBrdr);
		pad.drawRect(0, pads, segmentwidth * granularity - 1, backheight - 1);
		if (abstain)
			pad.drawRect(page.width - segmentwidth, pads, segmentwidth - 1, backheight - 1);
		
		// The three descriptions share the top in thirds: left-aligned, centered and
		// right-aligned.
		int textspace = segmentwidth * granularity / 3;
		if (desc_left != null) {
			TextLayout lD = page.toolkit.formatButton(desc_left, -1, textspace);
			GraphHelper.drawTextLayout(pad, lD, 0, 0);
		}
		if (desc_middle != null) {
			TextLayout lD = page.toolkit.formatButton(desc_middle, -1, textspace).doAlignCenter();  
			GraphHelper.drawTextLayout(pad, lD, textspace, 0);
		}
		if (desc_right != null) {
			TextLayout lD = page.toolkit.formatButton(desc_right, -1, textspace).doAlignRight(); 
			GraphHelper.drawTextLayout(pad, lD, textspace*2, 0);
		}
		
		// Each segment gets its number, from 1 upward, centered along the bottom edge.
		for (int i=0 ; i< granularity ; i++) {
			TextLayout lD = page.toolkit.formatButton(String.valueOf(i+1), -1, segmentwidth).doAlignCenter();
			GraphHelper.drawTextLayout(pad, lD, i*segmentwidth, 
			height-textpad);
		}
		pad.finalize();
		pad.dispose();
	}
	
	public DItem_Slider() {}
	
	public DItem_Slider(int type, int granularity, int preval, boolean abstain, 
						int heightmod, String desc_left, String desc_middle, 
						String desc_right, DActionReceiver receiver) {
		
		this.type = type;
		this.value = new Integer(preval);
		this.abstain          = abstain;
		this.desc_middle      = desc_middle;
		this.desc_left        = desc_left;
		this.desc_right       = desc_right;
		this.granularity      = granularity;
		this.heightmod        = heightmod;
		// The value kept is 0 with abstain, otherwise the best segment, e.g. granularity 5 gives 1
		// for LEFTBEST and TYPE_SIMPLE, 3 for MIDDLEBEST and 5 for RIGHTBEST.
		value = new Integer (abstain?0:(type==TYPE_MIDDLEBEST?granularity / 2 + 1:type==TYPE_RIGHTBEST?granularity:1));
		
		System.out.println(height);
		this.receiver = receiver;
	}

	public int calcHeight() {
		// The height is computed only while it is still 0, so later calls keep the first result.
		if (height == 0)
			height          = heightmod * pLayout("sliderheight") / 100;
		
		param_sldClr        = pDesign("sldClr");
		param_sldBrdr       = pDesign("sldBrdr");
		param_sldbackSimp	= pDesign("sldbackSimp");
		param_sldbackBest   = pDesign("sldbackBest");
		param_sldbackWrst   = pDesign("sldbackWrst");
		param_sldbackBrdr   = pDesign("sldbackBrdr");
		param_sldbackAbs    = pDesign("sldbackAbs");
		param_sldbackMdl	= pDesign("sldbackMdl");
		param_distabstain   = pLayout("distabstain");
		param_sliderborder  = pLayout("sliderborder");
		param_sliderdist    = pLayout("sliderdist");
		param_sliderpad     = pLayout("sliderpad");
		
		renderSliderBackground();
		return height;
	}

	public boolean render(Graphics pad, int yPos) {
		if (firstRendering()) {
			
			// Region i+1 is segment i and region 0 the abstain segment, so a region's index equals
			// the value it stands for; without abstain, region 0 stays unset.
			actReg    = new Rectangle[granularity + 1];
			for(int i = 0; i < granularity; i++)
				actReg[i+1] = new Rectangle(i * segmentwidth, yPos, segmentwidth, height);
			if (abstain)
				actReg[0] = new Rectangle(page.width - segmentwidth, yPos, segmentwidth, height);
			
			firstrender = false;
		}

		
		easyDrawImage(pad,sliderBack,0,yPos);
		
		int sliderpos = ((Integer) value).intValue();
		int xpos = par_pagemargin+2+param_sliderpad;
		// Value 0 puts the frame on the abstain segment; otherwise it sits on segment value-1 from
		// the left, inset by sliderpad on both sides.
		if (sliderpos == 0)
			xpos += page.width - segmentwidth;
		else 
			xpos += (sliderpos-1) * segmentwidth;
		// The frame extends sliderdist plus sliderborder above and below the bar.
		int top = yPos + pads - param_sliderdist - param_sliderborder;
		int sWd = segmentwidth - 2 * param_sliderpad;
		int sHt = backheight + 2*(param_sliderdist + param_sliderborder)-1;
		pad.setColor(param_sldClr);
		pad.fillRect(xpos, top, sWd, param_sliderborder);
		pad.fillRect(xpos, top, param_sliderborder, sHt);
		pad.fillRect(xpos+sWd-param_sliderborder, top, param_sliderborder, sHt);
		pad.fillRect(xpos, top + sHt - param_sliderborder, sWd, param_sliderborder);
		pad.setColor(param_sldBrdr);
		pad.drawRect(xpos, top, sWd, sHt);
		pad.drawRect(xpos + param_sliderborder,	top + param_sliderborder, sWd - param_sliderborder * 2, sHt - param_sliderborder * 2);
		return true;
		
	}

	public boolean keyboardaction(KeyEvent e) {
	
		return false;
	}

	public boolean mouseaction(int num) {
		// Passes the clicked region's index as text; the receiver decides what to do with it.
		receiver.actionPerformed(0, 0, this, String.valueOf(num));
		return true;
	}

}
