/*
 * Shows a modal dialog that collects a credentials-provider class name and key/value properties,
 * builds a CredentialsProvider from them and logs the user in through SecurityServicesRepository.
 * When a service item was given, it also logs into that one service. The properties panel reports
 * row-count changes back through rowsNumChanged, which keeps OK enabled only while at least one
 * property row exists. Pressing OK runs performLogin, and the dialog hides with isOKPressed true
 * only if validation passed. Cancel and window closing hide it with false.
 */
package com.mileren.admin.security.ui;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.CredentialsProviderHelper;
import com.torvelio.tools.spacebrowser.utils.TableChangedListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog for login operation.
 */
public class CustomLoginDialog extends EscapeDialog implements ActionListener, TableChangedListener
{
    static final long serialVersionUID = -6432447800478739380L;
    
    private JButton _okButton;
    private JButton _cancelButton;

    private JTextField _userDetailsProviderClassTextField;
    private CustomLoginPropertiesPanel _customLoginPropertiesPanel;

    private Component _parentComponent;

    private ServiceItem _serviceItem;

    /**
     * Callers read this through isOKPressed after the modal dialog returns, and every cancel path
     * resets it to false.
     */
    private boolean isOkPressed = false;

    final static Logger LOGGER = LoggerFactory.getLogger( "com.mileren.admin.ui" );
    
    /**
     * Used as the preferred and minimum height of both buttons.
     */
    private final int COMPONENT_HEIGHT = 22;

    private static String TITLE = "Custom Login";
    
    /**
     * Set by isDataValid only when the provider class can be built, then passed to the repository
     * logins.
     */
    private 
    CredentialsProvider _credentialsProvider;
    
    /**
     * Constructor.
     * 
     * @param aParentFrame Parent frame of this dialog.
     */
    public CustomLoginDialog(JFrame aParentFrame)
    {
        // A null service item means only the user-level login runs, with no direct login to a
        // single service.
        this(aParentFrame, null);
    }
    
    /**
     * Constructor.
     * 
     * @param aParentFrame Parent frame of this dialog.
     */
    public CustomLoginDialog(JFrame aParentFrame, ServiceItem aServiceItem)
    {
    	super(aParentFrame, TITLE, true);
        _serviceItem = aServiceItem;
        _parentComponent = aParentFrame;
        // Initialize custom properties panel.
        _customLoginPropertiesPanel = new CustomLoginPropertiesPanel(this, MainUI.getUserLoginProperties());
        _customLoginPropertiesPanel.addTableChangeListener(this);

        init();
    }
    
    /**
     * Constructor.
     * 
     * @param aParentDialog Parent dialog of this dialog.
     */
    public CustomLoginDialog(JDialog aParentDialog)
    {
        this(aParentDialog, null);
    }
    
    /**
     * Constructor.
     * 
     * @param aParentFrame Parent frame of this dialog.
     */
    public CustomLoginDialog(JDialog aParentFrame, ServiceItem aServiceItem)
    {
    	super( aParentFrame, TITLE, true );
        _parentComponent = aParentFrame;
        _serviceItem = aServiceItem;
        // Initialize custom properties panel.
        _customLoginPropertiesPanel = new CustomLoginPropertiesPanel( this, MainUI.getUserLoginProperties() );
        _customLoginPropertiesPanel.addTableChangeListener(this);

        init();
    }
    /** Initialization. */
    private void init()
    {
    	// The buttons are created first because handleOkButtonState further down calls _okButton.
    	Box buttonsBox = createButtonsBox();

    	Container contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));

        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(createTextFieldBox());
        contentPane.add(Box.createVerticalStrut(4));
        contentPane.add(_customLoginPropertiesPanel);
        contentPane.add(Box.createVerticalStrut(7));
        contentPane.add(new JSeparator(JSeparator.HORIZONTAL));
        contentPane.add(Box.createVerticalStrut(5));
        contentPane.add(buttonsBox);
        contentPane.add(Box.createVerticalStrut(5));
                
        // The first OK state comes from the number of preloaded properties. For example, zero
        // properties from MainUI keep OK disabled until a row is added.
        handleOkButtonState(_customLoginPropertiesPanel.getLoginProperties().size());
        
        // Both closing and closed map to cancel, so dismissing the window by its frame leaves
        // isOKPressed false.
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                performCancel();
            }
            
            public void windowClosed(WindowEvent e) 
            {
                performCancel();
            }
        });
        
        setSize(550, 350);
        setResizable( true );
        setLocationRelativeTo(_parentComponent);
    }

    /** Create text field box. */
    private Box createTextFieldBox()
    {
        Box hBox = new Box(BoxLayout.X_AXIS);
        JLabel label = new JLabel("User details provider class:");
        _userDetailsProviderClassTextField = new JTextField();
        
        hBox.add(hBox.add(Box.createHorizontalStrut(2)));
        hBox.add(label);
        hBox.add(hBox.add(Box.createHorizontalStrut(2)));
        hBox.add(_userDetailsProviderClassTextField);
        hBox.add(Box.createHorizontalGlue());
        
        // Prefilled with the class name configured in MainUI so the user can usually just confirm.
        _userDetailsProviderClassTextField.setText(MainUI.getUserDetailsProviderClass());
        return hBox;
    }
    
    private void handleOkButtonState( int aNumOfIndexes ) { _okButton.setEnabled(aNumOfIndexes > 0 ); }
    
    
    /**
     * Creates the buttons panel.
     */
    private Box createButtonsBox()
    {
        _okButton = new JButton("OK");
        _cancelButton = new JButton("Cancel");
        Dimension buttonSize = new Dimension(75, COMPONENT_HEIGHT);
        _okButton.setPreferredSize(buttonSize);    
        _okButton.setMinimumSize(buttonSize);
        _cancelButton.setPreferredSize(buttonSize);
        _cancelButton.setMinimumSize(buttonSize);
        _okButton.addActionListener(this);
        _cancelButton.addActionListener(this);
        
        Box hBox = new Box(BoxLayout.X_AXIS);
        hBox.add( Box.createHorizontalGlue() );
        hBox.add( _okButton );
        hBox.add( Box.createHorizontalStrut(10) );
        hBox.add( _cancelButton );
        hBox.add( Box.createHorizontalGlue() );
        
        return hBox;
    }
    
    /**
     * @see java.awt.event.ActionListener
     */
    public void actionPerformed(final ActionEvent aEvent)
    {
        // The source is compared with the two buttons, and events from any other source are
        // ignored.
        if ( aEvent.getSource().equals( _okButton ) )
            okButtonPressed();
        else if ( aEvent.getSource().equals( _cancelButton ) )
            performCancel();
    }
        
    /**
     * Performs cancel operation.
     */
     private void performCancel()
    {
        isOkPressed =  false;
        setVisible( false );
    }
    
    /**
     * @return True if user pressed OK, otherwise false.
     */
    public boolean isOKPressed() { return isOkPressed; }
    
    /**
     * OK button was pressed.
     */
    private void okButtonPressed()
    {
    	// The dialog stays open when performLogin returns false, which happens only on failed
    	// validation, so the user can correct the input.
    	if ( performLogin())
    	{
	        isOkPressed = true;
	        setVisible( false );
    	}
    }
    
    /**
     * @return true if data entered in this panel is valid, otherwise false.
     */
    private boolean isDataValid(String aUserDetails, Properties aUserDetailsProps)
    {
        // A blank or whitespace-only class name is rejected with a warning before any class
        // loading is tried.
        if (aUserDetails.trim().length() == 0)
        {
            JOptionPane.showMessageDialog(this, "Unable to continue.\nPlease provide user details provider class.", "Login", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        
        try
        {
            // The provider is built from the class name and the collected properties. On failure
            // the warning shows the exception text and the dialog stays open.
            _credentialsProvider = CredentialsProviderHelper.fromClassName(aUserDetails, aUserDetailsProps);
        }
        catch (Exception e)
        {
            if ( LOGGER.isErrorEnabled() )
                LOGGER.error( e.toString(), e );
            
            JOptionPane.showMessageDialog( this, 
                    "<HTML>Failed to initialize <FONT color=\"blue\">" + aUserDetails + "</FONT> class due to<BR>" + 
                    "<FONT color=\"red\">" + e.toString() + "</FONT></HTML>", "Login", JOptionPane.WARNING_MESSAGE );

            return false;
        }
        
        // The panel's own check runs last, so the provider field has already been replaced even
        // when this check fails.
        return _customLoginPropertiesPanel.isDataValid();
    }
    
    private boolean performLogin()
    {
        // Each row is copied into a Properties object, and when two rows share a key the later
        // row's value wins.
        List<CustomLoginPropertiesPanel.LoginPropertyWrapper> loginProperties = _customLoginPropertiesPanel.getLoginProperties();
        Properties resultLoginProperties = new Properties();
        
        for (CustomLoginPropertiesPanel.LoginPropertyWrapper loginPropertyWrapper: loginProperties)
        {
            String propertyKey = loginPropertyWrapper.getPropertyKey();
            String propertyValue =  loginPropertyWrapper.getPropertyValue();
            resultLoginProperties.setProperty(propertyKey, propertyValue);
        }
        if ( !isDataValid(_userDetailsProviderClassTextField.getText(), resultLoginProperties))
            return false;
        try
        {
            // A failure here only logs and shows a warning. Execution continues, so the method
            // still returns true and OK still closes the dialog.
            SecurityServicesRepository.getInstance().login(_credentialsProvider);
        }
        catch (Exception e)
        {
            if ( LOGGER.isErrorEnabled() )
                LOGGER.error( e.toString(), e );
            
            JOptionPane.showMessageDialog( this, "<HTML>Failed to login due to <FONT color=\"red\">" + e.toString() + "</FONT></HTML>", "Login", JOptionPane.WARNING_MESSAGE );
        }
        // When the dialog was opened for a specific service, that service is also logged into
        // directly without forcing, and its boolean result is not used.
        if (_serviceItem != null)
        {
            SecurityServicesRepository.getInstance().login( _serviceItem, _credentialsProvider );
        }
        return true;    		
    } 
    
    /**
     * Called by the properties panel through TableChangedListener, and applies the same rule as
     * handleOkButtonState.
     */
    public void rowsNumChanged( int aRowsCount )
    {
        _okButton.setEnabled( aRowsCount > 0 );
    }
}
