package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A container for services info data. Info includes the number of used and total GSCs, LUSs and GSA's
 */
public class ServicesInstancesInfoPanel extends JPanel {

    static final long serialVersionUID = -2793483481662451552L;
	
	/** The GSC panel providing GSC counts */
	private GSCPanel _gscPanel;
	/** A container for the Hosts view */
	private HostsViewPanel _hostsView; 
	private Font _boldFont, _regularFont;

	// Labels
	private static final String GSC_TOTAL_LABEL = "Total GSCs:";
	private static final String GSC_USED_LABEL = "Used GSCs:";
	private static final String LUS_TOTAL_LABEL = "Total LUS:";
	private static final String GSA_TOTAL_LABEL = "Total GSAs:";
	private static final String GSM_TOTAL_LABEL = "Total GSMs:";
	private static final String MANAGERS_TOTAL_LABEL = "Total Managers:";
	private static final String HOSTS_TOTAL_LABEL = "Total Hosts:";
	
	// Paint properties
	private static final int LEFT_MARGIN = 3;
	private static final int SENTENCES_MARGIN = 10;
	/**
	 * Text baseline y in the fixed 20 px high panel.
	 */
	private static final int BASE_LINE = 16;

	/**
	 * 
	 * @param gscPanel
	 *            The GSC panel to get GSC counts from
	 * @param hostsView
	 *            A reference for the hosts view panel to get updated info on
	 *            used/unused machines
	 */
	public ServicesInstancesInfoPanel(GSCPanel gscPanel, HostsViewPanel hostsView) {
		_gscPanel = gscPanel;
		_hostsView = hostsView;
		_regularFont = UIManager.getFont("Label.font");
		_boldFont = new Font(_regularFont.getName(), Font.BOLD, _regularFont.getSize());
		setDoubleBuffered(true);
		// Minimum, preferred and maximum sizes are equal, so layouts keep the panel at exactly one
		// 700 x 20 line.
		Dimension size = new Dimension(700, 20);
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}

	/** Paints the component to show labels with bold numbers */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The regular-font metrics are also used to measure the bold numbers.
		FontMetrics fontMetrics = g.getFontMetrics(_regularFont);
		int sLen; // string length		
		// Counts are read on every paint, so the panel shows current values only after a repaint;
		// GSCPanel and HostsTree ask MainUI for one when a count may have changed.
		int totalGSA = Repository.getInstance().getGSACount();
		int totalGSM = Repository.getInstance().getMonitorCount();
		int totalManagers = Repository.getInstance().getManagersCount();
		int usedGSC = _gscPanel.getGSCsInUseCount();
		int totalGSC = _gscPanel.getGSCCount();
        int totalLUS = Repository.getInstance().getLookups().length;
		int totalHosts = _hostsView.getHostsCount();
		
		// Draw GSAs total
		sLen = fontMetrics.stringWidth(GSA_TOTAL_LABEL);
		g.setFont(_regularFont);
		g.drawString(GSA_TOTAL_LABEL, LEFT_MARGIN, BASE_LINE);
		g.setFont(_boldFont);
		// Each entry is the label, a LEFT_MARGIN gap, the number, then SENTENCES_MARGIN before the
		// next label, which also starts LEFT_MARGIN further on. For example, with a 60 px label,
		// the number is at 3 + 60 + 3 = 66. A number 14 px wide moves x to 66 + 10 + 14 = 90, and
		// the next label is drawn at 93.
		int x = LEFT_MARGIN + sLen + LEFT_MARGIN;
		g.drawString(String.valueOf(totalGSA), x, BASE_LINE);
		x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalGSA));
		
		// Draw GSMs total
		sLen = fontMetrics.stringWidth(GSM_TOTAL_LABEL);
		g.setFont(_regularFont);
		g.drawString(GSM_TOTAL_LABEL, x + LEFT_MARGIN, BASE_LINE);
		g.setFont(_boldFont);
		x += LEFT_MARGIN + sLen + LEFT_MARGIN;
		g.drawString(String.valueOf(totalGSM), x, BASE_LINE);
		x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalGSM));
		
        // Draw LUSs total
        sLen = fontMetrics.stringWidth(LUS_TOTAL_LABEL);
        g.setFont(_regularFont);
        g.drawString(LUS_TOTAL_LABEL, x + LEFT_MARGIN, BASE_LINE);
        g.setFont(_boldFont);
        x += LEFT_MARGIN + sLen + LEFT_MARGIN;
        g.drawString(String.valueOf(totalLUS), x, BASE_LINE);
        x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalLUS));
        
		// Draw GSCs total
		sLen = fontMetrics.stringWidth(GSC_TOTAL_LABEL);
		g.setFont(_regularFont);
		g.drawString(GSC_TOTAL_LABEL, x + LEFT_MARGIN, BASE_LINE);
		g.setFont(_boldFont);
		x += LEFT_MARGIN + sLen + LEFT_MARGIN;
		g.drawString(String.valueOf(totalGSC), x, BASE_LINE);
		x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(totalGSC));

		// Draw used GSCs
		sLen = fontMetrics.stringWidth(GSC_USED_LABEL);
		g.setFont(_regularFont);
		g.drawString(GSC_USED_LABEL, x + LEFT_MARGIN, BASE_LINE);
		g.setFont(_boldFont);
		x += LEFT_MARGIN + sLen + LEFT_MARGIN;
		g.drawString(String.valueOf(usedGSC), x, BASE_LINE);
		x += SENTENCES_MARGIN + fontMetrics.stringWidth(String.valueOf(usedGSC));

        // Draw Managers total
        sLen = fontMetrics.stringWidth(MANAGERS_TOTAL_LABEL);
        g.setFont(_regularFont);
        g.drawString(MANAGERS_TOTAL_LABEL, x + LEFT_MARGIN, BASE_LINE);
        g.setFont(_boldFont);
        x += LEFT_MARGIN + sLen + LEFT_MARGIN;
        g.drawString(String.valueOf(totalManagers), x, BASE_LINE);

        // Draw hosts total
		sLen = fontMetrics.stringWidth(HOSTS_TOTAL_LABEL);
		g.setFont(_regularFont);
		// Offset by 7 * LEFT_MARGIN, which is 21 px, from x. Here x still holds the start of the
		// managers count.
		g.drawString(HOSTS_TOTAL_LABEL, x + 7 * LEFT_MARGIN, BASE_LINE);
		g.setFont(_boldFont);
		x += LEFT_MARGIN + sLen + 7 * LEFT_MARGIN;
		g.drawString(String.valueOf(totalHosts), x, BASE_LINE);
	}
}
