/*
 * A modal user name and password dialog over the security services repository. Without a service
 * item it logs in to all secured services. With one it logs in to that service only and pre-fills
 * the user name already logged in. OK or Enter runs performLogin, which builds a
 * DefaultCredentialsProvider from the fields. On success the dialog hides with the isOKPressed
 * flag set. Cancel or the close box hide it with the flag cleared. Being modal, setVisible(true)
 * blocks the caller until the dialog hides.
 */
package com.mileren.admin.security.ui;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.DefaultCredentialsProvider;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog for user name and password login: to all secured services, or, given a service item, to that
 * service.
 */
public class LoginDialog extends EscapeDialog implements ActionListener
{
    static final long serialVersionUID = 2838426950153271337L;

    final static Logger LOGGER = LoggerFactory.getLogger( "com.mileren.admin.ui" );

    private static String TITLE = "Login";

    private final JTextField _userNameTextField = new JTextField();
    private final JPasswordField _passwordField = new JPasswordField();
    private final JButton _okButton = new JButton( "OK" );
    private final JButton _cancelButton = new JButton( "Cancel" );

    /**
     * Null means a login to all secured services; otherwise this is the one service to log in to.
     */
    private final ServiceItem _serviceItem;

    /**
     * Set only on a successful OK; every cancel path resets it.
     */
    private boolean isOkPressed = false;

    /**
     * Both single-argument constructors pass a null service item, giving a login to all services.
     */
    public LoginDialog( JFrame aParentFrame ) { this( aParentFrame, null ); }

    public LoginDialog( JDialog aParentDialog ) { this( aParentDialog, null ); }

    public LoginDialog( JFrame aParentFrame, ServiceItem aServiceItem )
    {
        super( aParentFrame, TITLE, true );
        _serviceItem = aServiceItem;
        init( aParentFrame );
    }

    public LoginDialog( JDialog aParentDialog, ServiceItem aServiceItem )
    {
        super( aParentDialog, TITLE, true );
        _serviceItem = aServiceItem;
        init( aParentDialog );
    }

    /**
     * Shared by all constructors. The parent is used only to centre the packed, fixed-size dialog.
     */
    private void init( Window aParent )
    {
        Container contentPane = getContentPane();
        contentPane.setLayout( new BoxLayout( contentPane, BoxLayout.Y_AXIS ) );
        contentPane.add( Box.createVerticalStrut( 7 ) );
        contentPane.add( createRow( "User name:", _userNameTextField ) );
        contentPane.add( Box.createVerticalStrut( 5 ) );
        contentPane.add( createRow( "Password:", _passwordField ) );
        contentPane.add( Box.createVerticalStrut( 7 ) );
        contentPane.add( new JSeparator( JSeparator.HORIZONTAL ) );
        contentPane.add( Box.createVerticalStrut( 5 ) );

        Box buttonsBox = new Box( BoxLayout.X_AXIS );
        buttonsBox.add( Box.createHorizontalGlue() );
        buttonsBox.add( _okButton );
        buttonsBox.add( Box.createHorizontalStrut( 10 ) );
        buttonsBox.add( _cancelButton );
        buttonsBox.add( Box.createHorizontalGlue() );
        contentPane.add( buttonsBox );
        contentPane.add( Box.createVerticalStrut( 5 ) );

        _okButton.addActionListener( this );
        _cancelButton.addActionListener( this );
        // Enter in either field reaches actionPerformed with the field as source, which is handled
        // like OK.
        _userNameTextField.addActionListener( this );
        _passwordField.addActionListener( this );
        // A login to one service offers the name of the user already logged in.
        if ( _serviceItem != null )
            _userNameTextField.setText( SecurityServicesRepository.getInstance().getLoggedUserName() );

        // Closing through the window frame counts as cancel.
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent e ) { performCancel(); }
        } );

        pack();
        setResizable( false );
        setLocationRelativeTo( aParent );
    }

    private static Box createRow( String aText, JTextField aTextField )
    {
        JLabel label = new JLabel( aText );
        // The fixed label width lines both fields up. The maximum height of 23 keeps each field
        // one line high inside its box.
        label.setPreferredSize( new Dimension( 90, 21 ) );
        aTextField.setPreferredSize( new Dimension( 220, 23 ) );
        aTextField.setMaximumSize( new Dimension( 750, 23 ) );
        Box hBox = new Box( BoxLayout.X_AXIS );
        hBox.add( Box.createHorizontalStrut( 5 ) );
        hBox.add( label );
        hBox.add( aTextField );
        hBox.add( Box.createHorizontalStrut( 5 ) );
        return hBox;
    }

    /**
     * OK, or Enter in either field, logs in; Cancel closes.
     */
    public void actionPerformed( ActionEvent aEvent )
    {
        if ( aEvent.getSource().equals( _cancelButton ) )
            performCancel();
        else if ( performLogin() )
        {
            // The flag is set before hiding, because hiding a modal dialog lets the caller waiting
            // in setVisible continue and read it.
            isOkPressed = true;
            setVisible( false );
        }
    }

    private void performCancel()
    {
        isOkPressed = false;
        setVisible( false );
    }

    /**
     * @return True if user pressed OK, otherwise false.
     */
    public boolean isOKPressed() { return isOkPressed; }

    /**
     * Returns false, keeping the dialog open, when no user name is given or the login to the one service fails.
     * A failed login to all services is reported, and the dialog still closes.
     */
    private boolean performLogin()
    {
        String userName = _userNameTextField.getText().trim();
        // The name is trimmed, so a name of only spaces is refused with a warning and the dialog
        // stays open.
        if ( userName.length() == 0 )
        {
            JOptionPane.showMessageDialog( this, "Please provide a user name.", TITLE, JOptionPane.WARNING_MESSAGE );
            return false;
        }
        // The password field gives a char array, which is turned into a String for the credentials
        // provider.
        CredentialsProvider credentialsProvider = new DefaultCredentialsProvider( userName, String.valueOf( _passwordField.getPassword() ) );

        if ( _serviceItem != null )
        {
            // A one-service login reports success as a boolean. On false the user is warned and
            // may try again.
            if ( SecurityServicesRepository.getInstance().login( _serviceItem, credentialsProvider ) )
                return true;
            JOptionPane.showMessageDialog( this, "Failed to login to the service as [" + userName + "].", TITLE, JOptionPane.WARNING_MESSAGE );
            return false;
        }
        try
        {
            // Here failure arrives as an exception rather than a return value. The message puts
            // the exception text in red through HTML, which JOptionPane renders.
            SecurityServicesRepository.getInstance().login( credentialsProvider );
        }
        catch ( Exception e )
        {
            if ( LOGGER.isErrorEnabled() )
                LOGGER.error( e.toString(), e );

            JOptionPane.showMessageDialog( this, "<HTML>Failed to login due to <FONT color=\"red\">" + e.toString() + "</FONT></HTML>", TITLE, JOptionPane.WARNING_MESSAGE );
        }
        return true;
    }
}
