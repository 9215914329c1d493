/*
 * Draws nine space-operation counters as lines on a JChart2D chart inside a Swing panel, and can
 * export the samples to a workbook. Callers add one point per category with addTracepoint and then
 * advance the x axis with doStep, which also records the step's x value and, optionally, its
 * wall-clock date. Traces are addressed by fixed indexes in TRACES, and their colors come from the
 * shared SpaceColorMap instance. apply changes the sample rate or duration by first collecting the
 * existing points, then rebuilding the chart, then replaying the newest points that fit.
 * exportToFile pairs each kept point with the trailing x values and dates to write one row per
 * step.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.mileren.internal.utils.excel.ExcelWorkbook;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ITracePoint2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 
 *        line graph for presenting space opration
 */
public class SpaceLineGraph
	extends JPanel
	implements  ISpaceStatistics {
	
	final static long					serialVersionUID 	= 9025416815519554216L;
	
	/**
	 * Replaced with a new chart on every initChart call.
	 */
	private Chart2D 					chart    			= null;
	/**
	 * Current x coordinate, advanced by doStep and reset to 0 by initChart. addTracepoint places
	 * new points here when it is not given a ready-made point.
	 */
	private int       					xTime;
	/**
	 * Index order: 0 Read, 1 Write, 2 Update, 3 Take, 4 Notify reg., 5 Notify sent, 6 Notify ack.,
	 * 7 Execute, 8 Change. addTracepoint, apply and exportToFile all rely on it.
	 */
	private List<Trace2DLtd>			TRACES;
	
	/**
	 * These are the same objects as the TRACES entries, held by name so updateColors can color
	 * each one.
	 */
	private Trace2DLtd trace1;
	private Trace2DLtd trace2;
	private Trace2DLtd trace3;
	private Trace2DLtd trace4;
	private Trace2DLtd trace5;
	private Trace2DLtd trace6;
	private Trace2DLtd trace7;
	private Trace2DLtd trace8;
	private Trace2DLtd trace9;
	
	private String _name;
	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
	private static final DateFormat _dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	
	/**
	 * Default duration used by the constructor. At its rate of one sample per second, this gives
	 * 600 points per trace.
	 */
	public final static int MAX_TRACES_MINUTES_SIZE = 10;
	private static final int MAX_TRACES_SIZE  = 600; // 10 minutes
	
	/**
	 * One x value per step, seeded with 0 by initChart. exportToFile pairs its trailing entries
	 * with the trace points.
	 */
	private List<Integer> _xValuesList;
	/**
	 * Wall-clock time of each step, added only when doStep is asked to collect it.
	 */
	private List<Date> _datesList;
	
	/**
	 *  constructor method
	 */
	public SpaceLineGraph(String name){
		// The name labels the rows written by exportToFile. A null name throws here.
		_name = name.trim();
		this.setBackground(Color.WHITE);
		this.setLayout(new BorderLayout());
	    initChart(1 , MAX_TRACES_MINUTES_SIZE);
	}
	
	
	/** initialize statistics line chart
	 */
	private void initChart(int SAMPLER_RATE_BAR_SECONDS, int MAX_TRACES_DURATION_MINUTES ) {
		this.removeAll();
		// Integer division. Rate 1 over 10 minutes gives 600 points; rate 7 over 1 minute gives 60
		// / 7 = 8. A rate of 0 throws ArithmeticException.
		int tracesSize = MAX_TRACES_DURATION_MINUTES * 60 / SAMPLER_RATE_BAR_SECONDS;
		chart    = new Chart2D();
		// Fresh lists discard all earlier x values and dates, which is why apply copies the dates
		// before clearing.
		_xValuesList = new LinkedList<Integer>();
		_datesList = new LinkedList<Date>();
		
		chart.getAxisX().setPaintGrid(true);
		chart.getAxisY().setPaintGrid(true);
		
		// Seeds x = 0 and one date, so these lists start one entry ahead of the trace points.
		xTime = 0;
		_xValuesList.add(xTime);
		_datesList.add(new Date());

		
		TRACES = new ArrayList<Trace2DLtd>();
		
		// Each trace keeps at most tracesSize points; once full, adding a point drops the oldest
		// one.
		trace1 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_READ_STR );
		trace2 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_WRITE_STR );
		trace3 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_UPDATE_STR );
		trace4 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_TAKE_STR );
		trace5 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR );
		trace6 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_NOTIFY_SENT_STR );
		trace7 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR );
		trace8 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_EXECUTE_STR );
		trace9 = new Trace2DLtd( tracesSize, SpaceColorMap.COLOR_CHANGE_STR );
		
		// Colors are applied before the traces join the chart, so the first paint already uses the
		// shared colors.
		updateColors();
		
		// The positions set here define the index contract listed on the TRACES field.
		TRACES.add( 0, trace1 );
		TRACES.add( 1, trace2 );
		TRACES.add( 2, trace3 );
		TRACES.add( 3, trace4 );
		TRACES.add( 4, trace5 );
		TRACES.add( 5, trace6 );
		TRACES.add( 6, trace7 );
		TRACES.add( 7, trace8 );
		TRACES.add( 8, trace9 );
		
		chart.addTrace( trace1 );
		chart.addTrace( trace2 );
		chart.addTrace( trace3 );
		chart.addTrace( trace4 );
		chart.addTrace( trace5 );
		chart.addTrace( trace6 );
		chart.addTrace( trace7 );
		chart.addTrace( trace8 );
		chart.addTrace( trace9 );
		
		chart.setGridColor( Color.DARK_GRAY );
		
		this.removeAll();
		
		// Replaces the panel content with the new chart; revalidate and repaint make Swing lay it
		// out and draw it.
		add( chart, BorderLayout.CENTER );
		this.revalidate();
		this.repaint();
	}	
	
	/**
	 * update plt line colors 
	 */
	public void updateColors() {
		// Reads the shared singleton map each time it runs, so calling it again after colors are
		// edited applies the new colors to existing traces.
		Map<String, Color> colorMapping = SpaceColorMap.instance().getColorMapping();
		trace1.setColor( colorMapping.get(SpaceColorMap.COLOR_READ_STR) );
		trace2.setColor( colorMapping.get(SpaceColorMap.COLOR_WRITE_STR) );
		trace3.setColor( colorMapping.get(SpaceColorMap.COLOR_UPDATE_STR) );
		trace4.setColor( colorMapping.get(SpaceColorMap.COLOR_TAKE_STR) );
		trace5.setColor( colorMapping.get(SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR) );
		trace6.setColor( colorMapping.get(SpaceColorMap.COLOR_NOTIFY_SENT_STR) );
		trace7.setColor( colorMapping.get(SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR) );
		trace8.setColor( colorMapping.get(SpaceColorMap.COLOR_EXECUTE_STR) );
		trace9.setColor( colorMapping.get(SpaceColorMap.COLOR_CHANGE_STR) );
	}
	
	
	/**
	 * The x value is always appended, but the date only when asked. This lets apply replay steps
	 * without adding dates and then restore its own trimmed date list.
	 */
	public void doStep(int step, boolean isCollectDate) {
		xTime += step;
		_xValuesList.add(xTime);
		if (isCollectDate)
			_datesList.add(new Date());
	}

	public int getTime(){
		return xTime;
	}
	
	
	/**
	 * adds a point to the given trace and shows or hides the trace on the chart
	 */
	public void addTracepoint(int traceArg, long value, boolean drow, ITracePoint2D tracePoint) {
		// traceArg must be 0 to 8 in TRACES order; any other value throws
		// IndexOutOfBoundsException.
		ITrace2D trace = TRACES.get(traceArg);

		// A supplied point is added with its own coordinates, which apply sets beforehand;
		// otherwise a new point is placed at the current xTime with the given value.
		if( tracePoint != null )
			trace.addPoint( tracePoint );
		else 
			trace.addPoint( xTime , value );
		
		// The point is added even when drow is false, so a hidden trace keeps collecting and
		// reappears with its history. The membership checks ensure each trace is added or removed
		// only when its state actually changes.
		Set l = chart.getTraces();
		boolean isContainsTrace = l.contains( trace );
		
		if( !drow && isContainsTrace ){
			chart.removeTrace( trace );			
		}
		
		if( drow && !isContainsTrace )
			chart.addTrace( trace );
	}	
	
	
	public void clearGraph(int sampleRate, int maxMinutesDuration) {		
		initChart(sampleRate, maxMinutesDuration);
	}	
	
	
	/**
	 * rebuilds the chart with the new settings, keeping the most recent samples
	 */
	public void apply(int sampleRate, int maxMinutesDuration, boolean isReadTraceDrop, boolean isWriteTraceDrop, boolean isTakeTraceDrop, boolean isUpdateTraceDrop, boolean isNotifyRegistrDrop, boolean isNotifyAckDrop, boolean isNotifySentDrop, boolean isExecuteDrop, boolean isChangeDrop) {
		// Take sits at index 3 and Update at 2. Indexes 5 and 6 are Notify sent and Notify ack.
		// respectively.
		Trace2DLtd readTrace = TRACES.get( 0 );
		Trace2DLtd writeTrace = TRACES.get( 1 );
		Trace2DLtd takeTrace = TRACES.get( 3 );
		Trace2DLtd updateTrace = TRACES.get( 2 );
		Trace2DLtd notifyRegistrTrace = TRACES.get( 4 );
		Trace2DLtd notifyAckTrace = TRACES.get( 6 );
		Trace2DLtd notifySentTrace = TRACES.get( 5 );
		Trace2DLtd executorsTrace = TRACES.get( 7 );
		Trace2DLtd changeTrace = TRACES.get( 8 );

		Iterator<ITracePoint2D> readTracesIterator = readTrace.iterator();
		Iterator<ITracePoint2D> writeTracesIterator = writeTrace.iterator();
		Iterator<ITracePoint2D> takeTracesIterator = takeTrace.iterator();
		Iterator<ITracePoint2D> updateTracesIterator = updateTrace.iterator();
		Iterator<ITracePoint2D> notifyRegistrTracesIterator = notifyRegistrTrace.iterator();
		Iterator<ITracePoint2D> notifyAckTracesIterator = notifyAckTrace.iterator();
		Iterator<ITracePoint2D> notifySentTracesIterator = notifySentTrace.iterator();
		Iterator<ITracePoint2D> executorsTracesIterator = executorsTrace.iterator();
		Iterator<ITracePoint2D> changeTracesIterator = changeTrace.iterator();
		
		// The nine iterators advance in lockstep and stop at the shortest trace, so each sample
		// holds the points found at the same position in every trace.
		List<HistoyGraphSample> allTracesList = new LinkedList<HistoyGraphSample>();
			// searialize traces 
		while( readTracesIterator.hasNext() &&
				writeTracesIterator.hasNext() &&
				takeTracesIterator.hasNext() &&
				updateTracesIterator.hasNext() &&
				notifyRegistrTracesIterator.hasNext() &&
				notifyAckTracesIterator.hasNext() &&
				notifySentTracesIterator.hasNext() &&
				executorsTracesIterator.hasNext() &&
				changeTracesIterator.hasNext()
				){
			// Argument order is read, write, take, update, notify reg., notify ack., notify sent,
			// execute, change, which is not TRACES index order.
			HistoyGraphSample histoyGraphSample = new SpaceLineGraph.HistoyGraphSample( readTracesIterator.next(),
					writeTracesIterator.next(),
					takeTracesIterator.next(),
					updateTracesIterator.next(),
					notifyRegistrTracesIterator.next(),
					notifyAckTracesIterator.next(),
					notifySentTracesIterator.next(),
					executorsTracesIterator.next(),
					changeTracesIterator.next() );
			
			allTracesList.add( histoyGraphSample );
		}
		// The copy must be taken before clearGraph, because initChart replaces _datesList with a
		// new list holding a single date.
		List<Date> clonedDatesList = new LinkedList<Date>(_datesList);	
		clearGraph( sampleRate, maxMinutesDuration );
		// Same formula as initChart. For example, with 600 samples, a new rate of 2 and 10
		// minutes, the capacity is 300, so only the newest 300 dates and samples are kept.
		int tracesSize = maxMinutesDuration * 60 / sampleRate;
		
		int datesListSize = clonedDatesList.size();
		if (tracesSize < datesListSize) {
			clonedDatesList = clonedDatesList.subList(datesListSize - tracesSize, datesListSize);
		}
		if (tracesSize < allTracesList.size()) {
			allTracesList = allTracesList.subList(allTracesList.size() - tracesSize, allTracesList.size());
		}
		
		int listSize = allTracesList.size();
		// Kept samples are renumbered from x = 0. The value -1 is ignored because a point is
		// supplied. Each boolean flag is passed as drow: true keeps that trace on the chart, false
		// hides it.
		for (int index = 0; index < listSize; index++) {
			HistoyGraphSample  histoyGraphSample = allTracesList.get( index );
			histoyGraphSample._readTrace.setLocation(index, histoyGraphSample._readTrace.getY());
			addTracepoint( 0, -1, isReadTraceDrop, histoyGraphSample._readTrace );
			
			histoyGraphSample._writeTrace.setLocation(index, histoyGraphSample._writeTrace.getY());
			addTracepoint( 1, -1, isWriteTraceDrop, histoyGraphSample._writeTrace );
			
			histoyGraphSample._takeTrace.setLocation(index, histoyGraphSample._takeTrace.getY());
			addTracepoint( 3, -1, isTakeTraceDrop, histoyGraphSample._takeTrace );
			
			histoyGraphSample._updateTrace.setLocation(index, histoyGraphSample._updateTrace.getY());
			addTracepoint( 2 , -1, isUpdateTraceDrop, histoyGraphSample._updateTrace );
			
			histoyGraphSample._notifyRegistrTrace.setLocation(index, histoyGraphSample._notifyRegistrTrace.getY());
			addTracepoint( 4, -1, isNotifyRegistrDrop, histoyGraphSample._notifyRegistrTrace );
			
			histoyGraphSample._notifyAckTrace.setLocation(index, histoyGraphSample._notifyAckTrace.getY());
			addTracepoint( 6, -1, isNotifyAckDrop, histoyGraphSample._notifyAckTrace );
			
			histoyGraphSample._notifySentTrace.setLocation(index, histoyGraphSample._notifySentTrace.getY());
			addTracepoint( 5, -1, isNotifySentDrop, histoyGraphSample._notifySentTrace );
			
			histoyGraphSample._executeTrace.setLocation(index, histoyGraphSample._executeTrace.getY());
			addTracepoint( 7, -1, isExecuteDrop, histoyGraphSample._executeTrace );
			
			histoyGraphSample._changeTrace.setLocation(index, histoyGraphSample._changeTrace.getY());
			addTracepoint( 8, -1, isChangeDrop, histoyGraphSample._changeTrace );
			
			// Advances xTime once per replayed sample, so later live points continue after them.
			// No date is collected because the trimmed copy replaces the list below.
			doStep( 1, false );
		}
		// Restores the trimmed dates in place of the single date that initChart created.
		_datesList = clonedDatesList;
	}
	
	
	/**
	 * writes all trace values as rows of the given workbook
	 */
	public void exportToFile(ExcelWorkbook excelWorkbook) {
		// Column order is time, date, then Read, Write, Take, Update, Notify reg., Notify sent,
		// Notify ack., Execute, Change. The rowArray slots below follow the same order.
		String[] title = {"Passed time (sec.)", "Date Time", SpaceColorMap.COLOR_READ_STR, SpaceColorMap.COLOR_WRITE_STR, SpaceColorMap.COLOR_TAKE_STR, SpaceColorMap.COLOR_UPDATE_STR, SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR, SpaceColorMap.COLOR_NOTIFY_SENT_STR, SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR, SpaceColorMap.COLOR_EXECUTE_STR, SpaceColorMap.COLOR_CHANGE_STR};
		excelWorkbook.createTitleRow(_name, title);
		
		Trace2DLtd readTrace = TRACES.get( 0 );
		Trace2DLtd writeTrace = TRACES.get( 1 );
		Trace2DLtd takeTrace = TRACES.get( 3 );
		Trace2DLtd updateTrace = TRACES.get( 2 );
		Trace2DLtd notifyRegistrTrace = TRACES.get( 4 );
		Trace2DLtd notifyAckTrace = TRACES.get( 6 );
		Trace2DLtd notifySentTrace = TRACES.get( 5 );
		Trace2DLtd executeTrace = TRACES.get( 7 );
		Trace2DLtd changeTrace = TRACES.get( 8 );

		Iterator<ITracePoint2D> readTracesIterator = readTrace.iterator();
		Iterator<ITracePoint2D> writeTracesIterator = writeTrace.iterator();
		Iterator<ITracePoint2D> takeTracesIterator = takeTrace.iterator();
		Iterator<ITracePoint2D> updateTracesIterator = updateTrace.iterator();
		Iterator<ITracePoint2D> notifyRegistrTracesIterator = notifyRegistrTrace.iterator();
		Iterator<ITracePoint2D> notifyAckTracesIterator = notifyAckTrace.iterator();
		Iterator<ITracePoint2D> notifySentTracesIterator = notifySentTrace.iterator();
		Iterator<ITracePoint2D> executeTracesIterator = executeTrace.iterator();
		Iterator<ITracePoint2D> changeTracesIterator = changeTrace.iterator();
		
		// The row count comes from the Read trace. The x values and dates are trimmed to their
		// newest listSize entries so row i lines up with point i; for example, 601 x values and
		// 600 points drops the first x value. The fields are reassigned, so the trim persists
		// after export.
		int listSize = readTrace.getSize();
		if (listSize < _xValuesList.size()) {
			_xValuesList = _xValuesList.subList(_xValuesList.size() - listSize, _xValuesList.size());
			_datesList = _datesList.subList(_datesList.size() - listSize, _datesList.size());
		}
		
		for (int index = 0; index < listSize; index++) {
			Integer xVal = _xValuesList.get(index);
			Date date = _datesList.get(index);
			
			// A row is written only while every trace still has a point at this position.
			if( readTracesIterator.hasNext() &&
				writeTracesIterator.hasNext() &&
				takeTracesIterator.hasNext() &&
				updateTracesIterator.hasNext() &&
				notifyRegistrTracesIterator.hasNext() &&
				notifyAckTracesIterator.hasNext() &&
				notifySentTracesIterator.hasNext() &&
				executeTracesIterator.hasNext() &&
				changeTracesIterator.hasNext()
				){
				
				Object[] rowArray = new Object[11];
				rowArray[0] = xVal.intValue();
				rowArray[1] = _dateFormat.format(date);
				// Y values are cast to int, so any fractional part is dropped.
				rowArray[2] = ( int ) readTracesIterator.next().getY();
				rowArray[3] = ( int ) writeTracesIterator.next().getY();
				rowArray[4] = ( int ) takeTracesIterator.next().getY();
				rowArray[5] = ( int ) updateTracesIterator.next().getY();
				rowArray[6] = ( int ) notifyRegistrTracesIterator.next().getY();
				rowArray[7] = ( int ) notifySentTracesIterator.next().getY();
				rowArray[8] = ( int ) notifyAckTracesIterator.next().getY();
				rowArray[9] = ( int ) executeTracesIterator.next().getY();
				rowArray[10] = ( int ) changeTracesIterator.next().getY();
				excelWorkbook.createRow(_name, rowArray);
			}
		}
	}
	
	
	/**
	 * Holds the points from all nine traces at one position, letting apply move a whole step
	 * together across the chart rebuild.
	 */
	public class HistoyGraphSample{
		final ITracePoint2D _readTrace; 
		final ITracePoint2D _writeTrace; 
		final ITracePoint2D _takeTrace; 
		final ITracePoint2D _updateTrace;
		final ITracePoint2D _notifyRegistrTrace; 
		final ITracePoint2D _notifyAckTrace; 
		final ITracePoint2D _notifySentTrace; 
		final ITracePoint2D _executeTrace; 
		final ITracePoint2D _changeTrace;

		
		/**
		 * Callers must pass the points in this parameter order, which differs from TRACES index
		 * order.
		 */
		HistoyGraphSample( ITracePoint2D readTrace,
				ITracePoint2D writeTrace,
				ITracePoint2D takeTrace,
				ITracePoint2D updateTrace,
				ITracePoint2D notifyRegistrTrace,
				ITracePoint2D notifyAckTrace,
				ITracePoint2D notifySentTrace,
				ITracePoint2D executorTrace,
				ITracePoint2D changeTrace){
			this._readTrace = readTrace;
			this._writeTrace = writeTrace;
			this._takeTrace = takeTrace;
			this._updateTrace = updateTrace;
			this._notifyRegistrTrace = notifyRegistrTrace;
			this._notifyAckTrace = notifyAckTrace;
			this._notifySentTrace = notifySentTrace;
			this._executeTrace = executorTrace;
			this._changeTrace = changeTrace;
		}
	}

}
