/*
 * Builds a Swing panel with two titled sections stacked at the top of a BorderLayout: persistence
 * options (storage adapter class and URL) and a cluster configuration file path. The constructor
 * lays out the controls, wires the "..." button and then disables both sections. The owner calls
 * updateSettings to load a SpaceConfig into the fields and enable sections, and updateConfig to
 * write the cluster path back when its clustered checkbox is selected. copySettingsTo mirrors the
 * cluster path into the advanced panel.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.cluster.ViewFileDialog;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceConfigStandardPanel
	extends JPanel
{
	static final long	serialVersionUID	= 9171090959876482399L;

	/**
	 * Read in updateConfig for its chboxClustered checkbox, which decides whether the cluster path
	 * is written into the config.
	 */
	private SpaceConfigPanel m_owner;
	/**
	 * Supplies chooseFile, the file picker the "..." button uses when the field holds no usable
	 * path.
	 */
	private SpaceBrowser     m_spaceBrowser;
	/** parents frame. */
	private JFrame           _parentFrame;	

	//controls
	private JPanel       panNorth           = new JPanel();
	
	private JPanel       panPersistence = new JPanel();
	private JPanel       panCluster = new JPanel();

	private JButton       butEditClusterConfigURL = new JButton();

	private JLabel  labSAClass      = new JLabel();
	private JLabel  labSAURL        = new JLabel();

	private JLabel  labClusterConfigURL = new JLabel();
	
	

	private JComboBox cmboxSAUrl = new JComboBox();
	
	JTextField       textClusterConfigURL     = new JTextField();
	
	/** logger. */
	private static final Logger _logger = LoggerFactory.getLogger(
			"com.mileren.admin.ui.spacebrowser");
	
	public SpaceConfigStandardPanel(SpaceConfigPanel owner,JFrame parentFrame,SpaceBrowser browser)
	{
		
		m_owner = owner;
		m_spaceBrowser = browser;
		_parentFrame = parentFrame;

		try
		{
			// Order matters: jbInit builds the layout, init adds the listener and fonts, then both
			// sections are disabled; any exception is only printed, leaving the panel partly
			// built.
			jbInit();
			init();
			setFirstEnableComponentsMode();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private void init()
	throws Exception
	{

		
		butEditClusterConfigURL.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        String fileURL = textClusterConfigURL.getText().trim();
    					// The picker opens when the field is empty, "none", or not an .xml path,
    					// e.g. "c.txt"; a path such as "conf/c.xml" is opened in the viewer
    					// instead. A chosen "C:\a\b.xml" is stored as "C:/a/b.xml".
    					if(fileURL.length() == 0 || fileURL.equals("none") || !fileURL.endsWith(".xml"))
                        {
                        	File f = m_spaceBrowser.chooseFile();
    						if(f != null)
    							textClusterConfigURL.setText(f.getPath().replace('\\', '/') );
                        }
    					else
    					{
    						try
    						{
    							ViewFileDialog view = new ViewFileDialog(_parentFrame,
    							    fileURL);
    							view.show();
    						}
    						catch(Exception ex)
    						{
    						    if( _logger.isDebugEnabled())
									_logger.debug(ex.toString(), ex);
    							
    							// The error text is the exception's class name followed by its
    							// message, shown in a single-button error dialog.
    							String t = ex.getClass().getName() + " " +
    							ex.getMessage();
    							
    							JOptionPane.showConfirmDialog(_parentFrame,
    									                      t,
    									                      "Can't read the file",
    									                      JOptionPane.DEFAULT_OPTION,
    									                      JOptionPane.ERROR_MESSAGE);
    							
    							
    						}
    					}
                    }
                });
				
		// The font of a fresh JTextField is reused so the combo box and text field share the
		// default text-field font.
		Font f = new JTextField().getFont();

		cmboxSAUrl.setFont(f);
		
		textClusterConfigURL.setFont(f);

		
	}
	

	public void cleanup()
	{
		JSpaceUIUtils.cleanAWTContainer(this);
		// Clears the panel's contents through the utility, then returns both sections to the
		// disabled start state.
		setFirstEnableComponentsMode();
	}
	
	public void setPersistenceEnabled(boolean show)
	{
		JSpaceUIUtils.setAWTComponentsStatus(panPersistence,show);
		// The combo box stays disabled whatever the flag, so only the other persistence components
		// follow it.
		cmboxSAUrl.setEnabled(false);
	}
	
	public void setClusterEnabled(boolean show)
	{
		JSpaceUIUtils.setAWTComponentsStatus(panCluster,show);
	}
	
	
	public void updateSettings(SpaceConfig config,boolean resetMode)
	{
		// Persistence is enabled only for a persistent config outside reset mode; the cluster
		// section simply follows isClustered.
		setPersistenceEnabled(config.isPersistent() ? !resetMode : false);
		textClusterConfigURL.setText(config.getClusterConfigURL());
		setClusterEnabled(config.isClustered());
	}	
	public void updateConfig(SpaceConfig config) throws SpaceConfigException
	{
		// When the owner's checkbox is clear the config is left untouched, so an earlier clustered
		// flag or URL is not reset here.
		if(m_owner.chboxClustered.isSelected())
		{
			String url = textClusterConfigURL.getText().trim();
			// A blank or "none" path rejects the config before anything is written.
			if(url.length() == 0 || url.equals("none") )		
				throw new SpaceConfigException("Please define cluster configuration file name.");
			
			config.setClusterConfigURL(url);
			config.setClustered(true);
		}										
	}	
	
	/**
	 * Shared by the constructor and cleanup, so the panel starts and resets with both sections
	 * disabled.
	 */
	private void setFirstEnableComponentsMode()
	{
		JSpaceUIUtils.setAWTComponentsStatus(panPersistence,false);
		JSpaceUIUtils.setAWTComponentsStatus(panCluster,false);	
	}
	public void copySettingsTo(SpaceConfigAdvancedPanel panel)
	{
		String val = textClusterConfigURL.getText().trim();
		// Writes the trimmed path straight into the advanced panel's field through package access.
		panel.textClusterConfigURL.setText(val);						
	}
	
	private void jbInit()
		throws Exception
	{
		labSAClass.setText("Storage Adapter Class:");
		labSAURL.setText("Storage Adapter URL:");
		
		cmboxSAUrl.setEditable(true);

		butEditClusterConfigURL.setText("...");
		labClusterConfigURL.setText("Cluster Config URL:");
		// Not editable, so the path changes only through the file picker or updateSettings.
		textClusterConfigURL.setEditable(false);
		
		//-----------------------------------------------------------------------
		//North panel
		//-----------------------------------------------------------------------
		panNorth.setLayout(new GridBagLayout());
		int ypos = 0;
		// The post-increments place panPersistence on row 0 and panCluster on row 1.
		panNorth.add(panPersistence,		new GridBagConstraints(0, ypos++, 1, 1, 1.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panNorth.add(panCluster,  new GridBagConstraints(0, ypos++, 1, 1, 1.0, 0.0
						,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    	
		//-----------------------------------------------------------------------
		//Persistence 
		//-----------------------------------------------------------------------
		panPersistence.setBorder(BorderFactory.createCompoundBorder(
				                 new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
						         new Color(142, 142, 142)), "Persistent Options"),
						         BorderFactory.createEmptyBorder(2,2,2,2)));
		
		panPersistence.setLayout(new GridBagLayout());
		ypos = 0;
		panPersistence.add(labSAClass,		new GridBagConstraints(0, ypos++, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2, 0, 5), 0, 0));
				
		// ypos is not advanced here, so the URL label and combo box share row 1 while the class
		// label sits alone on row 0.
		panPersistence.add(labSAURL,		new GridBagConstraints(0, ypos, 1, 1, 0.0, 0.0
						,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2, 2, 5), 0, 0));
		// The -3 internal height padding makes the combo box slightly shorter than its preferred
		// size.
		panPersistence.add(cmboxSAUrl,          new GridBagConstraints(1, ypos++, 1, 1, 1.0, 0.0
							,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
							, new Insets(2,2, 2, 2), 0, -3));
		
		//-----------------------------------------------------------------------
		//Cluster 
		//-----------------------------------------------------------------------
		panCluster.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
		         new Color(142, 142, 142)), "Cluster Options"),
		         BorderFactory.createEmptyBorder(2,2,2,2)));
		panCluster.setLayout(new GridBagLayout());
		
		ypos = 0;
		// Label, text field and button all sit on row 0 in columns 0, 1 and 2; only the text field
		// has horizontal weight, so it takes the extra width.
		panCluster.add(textClusterConfigURL,
				new GridBagConstraints(1, ypos, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
				, new Insets(2, 2, 2, 2), 0, -3));
		
		panCluster.add(labClusterConfigURL,     new GridBagConstraints(0, ypos, 1, 1
				, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE
				, new Insets(2, 2, 2, 2), 1, 0));

		
		
		// The negative internal padding (-9, -4) shrinks the "..." button below its preferred
		// size.
		panCluster.add(butEditClusterConfigURL,  new GridBagConstraints(2, ypos, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE
				, new Insets(2, 0, 2, 0), -9, -4));
		
		
		//-----------------------------------------------------------------------
		//This  
		//-----------------------------------------------------------------------
		setLayout(new BorderLayout());
		// Only panNorth is added, in the NORTH slot, so the sections keep their preferred height
		// when the panel grows.
		add(panNorth,BorderLayout.NORTH);
	}			
}
