/*
 * Draws a vertical bar chart of long values, despite the class name, with each bar coloured and
 * named through an IColorMap. Callers wrap each value with getPieValue and pass the list to
 * setPie, which keeps the list shown so far as the previous sample and repaints. paint then calls
 * drawBar, which sizes the Y scale from the largest value and draws the axes through drawAxis. For
 * each bar it then draws the value, the throughput against the previous sample, the bar and its
 * name.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class PieGraph extends JComponent {
	
	static final long serialVersionUID = -4040128603133822325L;

	private static final int Y_AXIS_X_START      = 43;
	private static final int AXIS_HALF_WIDTH     = 5;
	private static final int NUM_OF_INTERVALS    = 10;
	private static final int X_AXIS_TEXT_START   = 1;
	private static final int TEXT_X_OFFSET       = 1;
	private static final double HEIGHT_OFFSET       = 25;
	private static final int TEXT_Y_OFFSET       = 15;
	
	private List                     _slicesList;
	private List                     _slicesTPList;
	
	/**
	 * Divisor for throughput; it is static, so one setPie call sets it for every PieGraph
	 * instance.
	 */
	private static int timeTp = 1;

	private final IColorMap        _colorMap;

	/**
	 * Shared axis-label formatter limited to one fractional digit, e.g. 1,500,000 over a million
	 * prints as 1.5M.
	 */
	private static NumberFormat      nf;
	static {
		nf = new DecimalFormat();
		nf.setMaximumFractionDigits(1);
	}

	public PieGraph(IColorMap colorMap) {
		super();
		setBackground(Color.WHITE);
		_colorMap = colorMap;
	}
	
    // define interface for pie graph
    public void setPie(ArrayList slicesList, int timeInterval) {
    	PieGraph.timeTp = timeInterval;
    	// The list shown until now becomes the previous sample, so throughput is measured between
    	// consecutive setPie calls; on the first call there is no previous list and no TP text is
    	// drawn.
    	_slicesTPList =  _slicesList;
    	_slicesList = slicesList;
        repaint();
    }
    
    /**
     * Lists passed to setPie must hold objects made here, since drawBar casts each element to
     * PieValue.
     */
    public PieValue getPieValue(long arg, Color color) {
        return new PieValue(arg, color);
    }
    
    private class PieValue {
        long   value;
        Color color;
        
        public PieValue(long value, Color color) {
            this.value = value;
            this.color = color;
        }
    }
    
    
    public void paint(Graphics g) 
    {
        super.paint(g);
        // Nothing is drawn before the first setPie call.
        if (_slicesList != null) {
            drawBar((Graphics2D)g, this.getBounds(), _slicesList, _slicesTPList, timeTp);
        }
    }
    
    /**
     * the main method to draw the pie graph 
     * @param g - Graphics object
     * @param area - The area bounds to use for the pie graph
     * @param slices - the values of each slice
     * @param slicesTp - the previous values of each slice, used for the throughput
     * @param timeTp - the time interval the throughput is divided by
     */
    public void drawBar(Graphics2D g, Rectangle2D area, List slices,List slicesTp ,int timeTp) 
    {
    	long valueMax = 0L;
    	long value    = 0L;
    	int size = slices.size();
    	
    	for(int i=0 ; i < size ; i++){
    		value = ((PieValue)slices.get(i)).value;
    		if(valueMax < value){
    			valueMax = value;
    		}
    	}
    	// An all-zero or empty list falls back to a maximum of 1000, so the scale stays finite and
    	// the axis still shows ticks.
    	if(valueMax == 0){
    		valueMax = 1000;
    	}
    	// Bars are scaled into the height minus 50 and later shifted down by HEIGHT_OFFSET, so
    	// their bases meet the X axis that drawAxis puts at height minus 25; e.g. height 450 and
    	// max 200 give scale 2.
    	double logicHeight = area.getHeight() - 50;
    	double scale = logicHeight / valueMax;

    	drawAxis(g,area,valueMax,scale);
    	
    	int yStart;
    	int yLength;

    	int xStart;
    	int xWidth;   		      
    	
    	for(int i=0 ; i < size ; i++){
    		value = ((PieValue)slices.get(i)).value;
    		yLength = (int)(scale * value);
    		yStart  = (int)(logicHeight - yLength);
    		// The width splits into 2*size+1 equal slots with bars in the odd slots, e.g. width
    		// 700 and 3 bars give 100 pixel bars at x 43, 300 and 500; the first bar starts at the
    		// Y axis, not at slot 1.
    		xWidth =  (int)(area.getWidth() / ((2 * size) +1));
    		if(i == 0){
    			xStart = Y_AXIS_X_START;
    		}else{
    			xStart = xWidth * ((2*i) + 1);
    		}  
    		
    		g.setColor(((PieValue)slices.get(i)).color);
    		
    		// write value 

    		String valueStr = JSpaceUIUtils.formatBigValue(value, true);
    		// write tp
    		String tp = "";
    		if(slicesTp != null && slicesTp.size() > i){
    			PieValue pieValue = (PieValue)slicesTp.get(i);
    			// Integer division, e.g. value 500 with previous 200 over interval 10 gives 30 TP;
    			// a falling value gives a negative figure.
    			long valueTp = (value - pieValue.value) / timeTp;
    			tp = String.valueOf(valueTp) + " TP";
    		}
    		// Value 100 at scale 2 gives yLength 200 and yStart 200, shifted to 225, so the bar
    		// runs from 225 down to the axis at 425.
    		yStart = (int)(yStart + HEIGHT_OFFSET);
   			// The value text sits 15 pixels above the bar top and the throughput text 2 pixels
   			// above it.
   			g.drawString(valueStr,(float)xStart + TEXT_X_OFFSET ,
    				(float)(yStart - TEXT_Y_OFFSET));
    		g.drawString(tp,(float)xStart + TEXT_X_OFFSET ,
    				(float)(yStart - 2));
    		// write the actual bar
    		g.fill3DRect(xStart, yStart , xWidth, yLength , true);
    		// write the corresponding type for each value
    		g.setColor(Color.BLACK);
    		
    		// shift the longer label slightly left
    		String name = (String)_colorMap.getNameMapping().get(((PieValue)slices.get(i)).color);
    		int strX = xStart;
    		// Only this label is moved 4 pixels left.
    		if (name != null && name.equals("Notify reg.")){
    			strX = strX - 4;
    		}
    		// Colours without a name mapping get no label.
    		if(name != null){
    			g.drawString(name,strX+TEXT_X_OFFSET,
    					(int)logicHeight + TEXT_Y_OFFSET + 25);
    		}
    		g.draw3DRect(xStart, yStart, xWidth, yLength, true);
    		g.setColor(Color.GRAY);
    	}
    }
    
    /**
     * draw the axis
     */
    private void drawAxis(Graphics2D g, Rectangle2D area, long max, double scale){
    	int y;    	
    	// The axis base sits 25 pixels above the bottom, matching the bar bases from drawBar.
    	int areaHeight = (int)(area.getHeight() - 25);
    	g.setColor(Color.BLACK);
    	g.drawLine(Y_AXIS_X_START, 0,Y_AXIS_X_START, areaHeight);
    	// x axis y start
    	int xAxisYCoordinate = areaHeight;
    	// write each interval on Y axis
    	long eachIntervalValue = max / NUM_OF_INTERVALS;
    	// Eleven ticks run from 0 to ten steps; the step is integer-divided, so max 205 gives step
    	// 20 and a top tick at 200.
    	for(int index=0; index <= NUM_OF_INTERVALS; index++){    	
    		y = areaHeight - (int)(scale * index * eachIntervalValue);
    		g.drawLine(Y_AXIS_X_START - AXIS_HALF_WIDTH, y, 
    		            Y_AXIS_X_START + AXIS_HALF_WIDTH, y);
    		String value2 = String.valueOf(eachIntervalValue * index);
    		int oneK = 1000;
    		// Labels longer than 10, 7 or 4 digits are shown in G, M or K with one decimal, e.g.
    		// 50000 becomes 50K.
    		if (value2.length() > 10) {
    			value2 = nf.format((double)eachIntervalValue * index / (oneK * oneK * oneK)) + "G";
    		} else if (value2.length() > 7) {
    			value2 = nf.format((double)eachIntervalValue * index / (oneK * oneK)) + "M";
    		} else if (value2.length() > 4) {
    			value2 = nf.format((double)eachIntervalValue * index / oneK) + "K";
    		}
    		
    		// The zero label is drawn 5 pixels below its tick, the others 10.
    		g.drawString(value2, X_AXIS_TEXT_START, y + (index == 0 ? 5 : 10)); 
    	}
    	// draw x axis
    	g.drawLine(Y_AXIS_X_START, xAxisYCoordinate, (int)area.getWidth(), xAxisYCoordinate);
    }
    
}
