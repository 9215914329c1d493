/*
 * Builds a vertical Swing login form and runs the administrator login that opens user and role
 * management. The form offers a choice between the default security configuration and a custom
 * .properties file, plus fields for the administrator username and password. The Submit button, or
 * Enter in either credential field, calls applySecurityConfiguration, which validates the input
 * with isAllDataValid and then calls performLogin. performLogin loads the security properties,
 * creates a security manager, and asks it for a directory manager for the typed user. On success
 * it hides the parent dialog and opens a ManageSecurityFrame; on failure it shows a message in a
 * red info label that a CardLayout shows or hides. The directory, user and role managers obtained
 * at login stay in fields, and closeServices later closes the directory manager.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.PropertiesFileFilter;
import com.mileren.security.AccessDeniedException;
import com.mileren.security.AuthenticationException;
import com.mileren.security.SecurityFactory;
import com.mileren.security.directory.DirectoryAccessDeniedException;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.User;
import com.mileren.security.directory.UserManager;
import com.mileren.start.SystemLocations;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Administrator login for managing users and roles
 * 
 *
 */
public class AdminLoginPanel extends Box implements ActionListener{
    
    static final long serialVersionUID = 8327626957228471316L;
    private JTextField _securityPropertiesFileTextField;
    private JTextField _adminUsernameTextField;
    private JPasswordField _adminPasswordTextField;
    private JButton _browseButton;
    private JButton _submitButton;
    private JFileChooser _fileChooser;
    /**
     * The owning dialog serves as the file chooser's parent and as the target of the wait cursor.
     * It is hidden after a successful login and also supplies the frame that the management window
     * is placed over.
     */
    private final SecurityManagementLoginDialog _parentDialog;
    private JLabel _infoLabel;
    private JRadioButton _defaultSecurityRB;
    /**
     * The state of this button decides whether the file row is enabled and whether
     * getSecurityPropertiesFilePath returns the typed path or null.
     */
    private JRadioButton _customDecurityRB;
    
    /**
     * Labels have a preferred size of 180x21 and can stretch to 470 wide. Text fields prefer
     * 280x23, can grow to 750 wide and can shrink to 20 wide.
     */
    private final static Dimension _labelSize = new Dimension(180,21); 
    private final static Dimension _maxLabelSize = new Dimension(470,21); 
    private final static Dimension _textFieldSize = new Dimension(280,23); 
    private final static Dimension _maxTextFieldSize = new Dimension(750,23);
    private final static Dimension _minTextFieldSize = new Dimension(20,23);
    
    /**
     * These are the card names inside _infoPanel: one card holds the message label and the other
     * is an empty box.
     */
    private final static String DISPLAY_INFO = "ViewInfo";
    private final static String HIDE_INFO = "HideInfo";
    /**
     * Created together with the file chooser the first time the browse dialog opens.
     */
    private PropertiesFileFilter _propertiesFileFilter;
    
    /**
     * Assigned in performLogin from the directory manager. They are handed to ManageSecurityFrame
     * when the frame is built.
     */
    private UserManager _userManager;
    private RoleManager _roleManager;
    private DirectoryManager _directoryManager;
    
    final static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
    /**
     * Width in pixels of the horizontal strut that indents most rows. The same strut also
     * separates the file field from the Browse button.
     */
    private static final int LEFT_ALLIGN = 3;
    private JLabel _securityFileLabel;
    /**
     * Set when a login succeeds. The window listener added in performLogin sets it back to null
     * when the frame closes.
     */
    private ManageSecurityFrame _manageSecurityFrame;
    private CardLayout _infoCardLayout;
    private JPanel _infoPanel;
    
    /**
     * The final parent reference is assigned here because init wires components whose later
     * actions use it. The titled border has an empty title, so it only draws a frame around the
     * panel.
     */
    public AdminLoginPanel(SecurityManagementLoginDialog parentDialog) {
        super(BoxLayout.Y_AXIS);
        _parentDialog = parentDialog;
        init();
        // add Border
        this.setBorder(BorderFactory.createTitledBorder(""));
    }
    
    /**
     * The components must be created in this order. setConfigurationFileComponentEnabled, called
     * further down, touches the file label, the file field and the Browse button, so all three
     * must already exist.
     */
    private void init(){
        _browseButton = new JButton("Browse...");
        _browseButton.addActionListener(this);
        _submitButton = new JButton("Submit");
        _submitButton.addActionListener(this);
        Dimension buttonSize = new Dimension(80, 23);
        _browseButton.setPreferredSize(buttonSize);
        _submitButton.setPreferredSize(buttonSize);
        
        //Security Properties File
        _securityFileLabel = createLabel("Security Properties File:", new Dimension(153,21),_maxLabelSize); 
        _securityPropertiesFileTextField = createTextField();
        Box securityFileBox = new Box(BoxLayout.X_AXIS);
        // The 25-pixel strut indents the file row under the radio buttons, which are indented by
        // only LEFT_ALLIGN pixels.
        securityFileBox.add(Box.createHorizontalStrut(25));
        securityFileBox.add(_securityFileLabel);
        securityFileBox.add(_securityPropertiesFileTextField);
        securityFileBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        securityFileBox.add(_browseButton);
        securityFileBox.add(Box.createHorizontalGlue());
        
        //Admin Username
        final JLabel adminUsernameLabel = createLabel("Administrator Username:");
        _adminUsernameTextField = createTextField();
        Box adminUsernameBox = new Box(BoxLayout.X_AXIS);
        adminUsernameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        adminUsernameBox.add(adminUsernameLabel);
        adminUsernameBox.add(_adminUsernameTextField);
        adminUsernameBox.add(Box.createHorizontalGlue());
        
      //Admin Password
        final JLabel adminPasswordLabel = createLabel("Administrator Password:");
        _adminPasswordTextField = createPasswordField();
        
        // One listener instance serves both the username and password fields, so Enter in either
        // one submits the form.
        CustomKeyListener cutsomKeyListener = new CustomKeyListener();
        _adminUsernameTextField.addKeyListener(cutsomKeyListener);
        _adminPasswordTextField.addKeyListener(cutsomKeyListener);
        Box adminPasswordBox = new Box(BoxLayout.X_AXIS);
        adminPasswordBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        adminPasswordBox.add(adminPasswordLabel);
        adminPasswordBox.add(_adminPasswordTextField);
        adminPasswordBox.add(Box.createHorizontalGlue());
        
        //default login props
        final JLabel defaultLoginPropsLabel = createLabel("[Default: admin/admin]");
        Box defaultLoginDetailsBox = new Box(BoxLayout.X_AXIS);
        defaultLoginDetailsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        defaultLoginDetailsBox.add(defaultLoginPropsLabel);
        defaultLoginDetailsBox.add(Box.createHorizontalGlue());

        
        //ApplyButton
        final Box applyButtonBox = new Box(BoxLayout.X_AXIS);
        applyButtonBox.add(Box.createHorizontalGlue());
        applyButtonBox.add(_submitButton);
        applyButtonBox.add(Box.createHorizontalGlue());
        
        // The info label shows an icon next to any message text. It is drawn in red and bold so
        // validation and login errors stand out.
        _infoLabel = new JLabel(IconsRepository.getInstance().getIcon(100));
        _infoLabel.setForeground(Color.RED);
        _infoLabel.setFont(_infoLabel.getFont().deriveFont(20).deriveFont(Font.BOLD));
        
        
        //RB
        _defaultSecurityRB = new JRadioButton("Use default configuration",true);
        _customDecurityRB = new JRadioButton("Use the following security file:");
        setConfigurationFileComponentEnabled(false);
        
        // The button group makes the two choices mutually exclusive. Selecting one deselects the
        // other.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(_defaultSecurityRB);
        buttonGroup.add(_customDecurityRB);
        
        // Both radio buttons route through actionPerformed. There they enable or disable the file
        // label, the file field and the Browse button.
        _defaultSecurityRB.addActionListener(this);
        _customDecurityRB.addActionListener(this);
        final Box defaultSecurityRbBox = new Box(BoxLayout.X_AXIS);
        defaultSecurityRbBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        defaultSecurityRbBox.add(_defaultSecurityRB);
        defaultSecurityRbBox.add(Box.createHorizontalGlue());
        
        final Box customSecurityRbBox = new Box(BoxLayout.X_AXIS);
        customSecurityRbBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        customSecurityRbBox.add(_customDecurityRB);
        customSecurityRbBox.add(Box.createHorizontalGlue());
        
        final Box infoBox = new Box(BoxLayout.X_AXIS);
        infoBox.add(_infoLabel);
        infoBox.add(Box.createHorizontalGlue());
        // The info panel has a fixed 700x20 size whichever card is showing. Hiding or showing a
        // message therefore does not resize the rest of the form.
        _infoCardLayout = new CardLayout();
        _infoPanel = new JPanel(_infoCardLayout);
        _infoPanel.add(infoBox , DISPLAY_INFO);
        _infoPanel.add(new Box(BoxLayout.X_AXIS) , HIDE_INFO);
        _infoPanel.setPreferredSize(new Dimension(700,20));
        _infoPanel.setMaximumSize(new Dimension(700,20));
  
        final Box securityConfigFileBox = new Box(BoxLayout.Y_AXIS);
        securityConfigFileBox.setBorder(BorderFactory.createTitledBorder("Security Configuration File"));
        
        securityConfigFileBox.add(defaultSecurityRbBox);
        securityConfigFileBox.add(Box.createVerticalStrut(6));
        securityConfigFileBox.add(customSecurityRbBox);
        securityConfigFileBox.add(Box.createVerticalStrut(6));
        securityConfigFileBox.add(securityFileBox);
        securityConfigFileBox.add(Box.createVerticalStrut(6));
        
        add(Box.createVerticalStrut(7));
        add(securityConfigFileBox);
        add(Box.createVerticalStrut(7));
        add(adminUsernameBox);
        add(Box.createVerticalStrut(7));
        add(adminPasswordBox);
        add(Box.createVerticalStrut(5));
        add(defaultLoginDetailsBox);
        add(Box.createVerticalStrut(4));
        add(new JSeparator());
        add(Box.createVerticalStrut(1));
        add(applyButtonBox);
        add(_infoPanel);
        
        // No message is visible until validation or a login attempt fails.
        _infoCardLayout.show(_infoPanel ,HIDE_INFO);
    }
    
    /**
     * Resets the form to its initial state: default configuration, empty fields, and file
     * components disabled. The info card and the stored managers are left as they are.
     */
    public void clear(){
        _defaultSecurityRB.setSelected(true);
        _adminUsernameTextField.setText("");
        _adminPasswordTextField.setText("");
        _securityPropertiesFileTextField.setText("");
        setConfigurationFileComponentEnabled(false);
    }
    
    /**
     * Gives every text field the same preferred, maximum and minimum sizes so the rows line up.
     */
    private JTextField createTextField() {
    	JTextField textField = new JTextField();
    	textField.setPreferredSize(_textFieldSize);
    	textField.setMaximumSize(_maxTextFieldSize);
    	textField.setMinimumSize(_minTextFieldSize);
    	return textField;
    }
    
    private JPasswordField createPasswordField() {
    	JPasswordField passwordField = new JPasswordField();
    	passwordField.setPreferredSize(_textFieldSize);
    	passwordField.setMaximumSize(_maxTextFieldSize);
    	passwordField.setMinimumSize(_minTextFieldSize);
    	return passwordField;
    }
    
    /**
     * Uses the shared label sizes; the security file label passes a narrower preferred width
     * instead.
     */
    private JLabel createLabel(String text){
        return createLabel(text, _labelSize,_maxLabelSize);
    }

    private JLabel createLabel(String text, Dimension labelSize, Dimension maxLabelSize) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        
        return label;
    }
    
    /**
     * The chooser is created once, starting in the system config directory, and reused afterwards.
     * Later opens therefore keep the directory last browsed. Cancelling leaves the path field
     * unchanged.
     */
    private void openBrowseDialog(){
        if (_fileChooser == null) {
            _fileChooser = new JFileChooser(SystemLocations.singleton().config().toString());
            _fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            _propertiesFileFilter = new PropertiesFileFilter("Properties File( *.properties )");
            _fileChooser.setFileFilter(_propertiesFileFilter);
        }
        int state = _fileChooser.showOpenDialog(_parentDialog);
        
        if (state == JFileChooser.APPROVE_OPTION) {
            File selectedFile = _fileChooser.getSelectedFile();
            _securityPropertiesFileTextField.setText(selectedFile.getPath());
        }
    }
    
    /**
     * The checks run in order, and only the first failing one sets its message, so order decides
     * which message the user sees. For example, with a custom file selected and a path to an
     * existing file that ends in ".txt", the emptiness and existence checks pass and the
     * ".properties" check reports the error. When the default configuration is selected, each file
     * check short-circuits on isSelected, so only the username is required. The password is never
     * checked here.
     */
    public boolean isAllDataValid(){
        boolean isValid = false;
        String securityFilePath = getSecurityPropertiesFilePath();
        String adminUserName = getAdminUserName();
        
        if(_customDecurityRB.isSelected() && JSpaceUtilities.isEmpty(securityFilePath, true) && JSpaceUtilities.isEmpty(adminUserName, true)){
            _infoLabel.setText("Both security file and administrator username must be provided");
            setInfoVisible(true);
        }
        else if(_customDecurityRB.isSelected() && JSpaceUtilities.isEmpty(securityFilePath, true)){
            _infoLabel.setText("Security file must be provided");
            setInfoVisible(true);
        }
        else if(_customDecurityRB.isSelected() && !new File(securityFilePath).exists()){
            _infoLabel.setText("The security file you provided does not exist");
            setInfoVisible(true);
        }
        else if(_customDecurityRB.isSelected() && !securityFilePath.toLowerCase().endsWith(".properties") ){
            _infoLabel.setText("The security file you provided is not a .properties file");
            setInfoVisible(true);
        }
        else if(JSpaceUtilities.isEmpty(adminUserName, true)){
            _infoLabel.setText("Administrator username must be provided");
            setInfoVisible(true);
        }
        else{
            isValid =true;
        }
        return isValid;
    }

    /**
     * Returning null is how performLogin knows to use the default configuration.
     */
    public String getSecurityPropertiesFilePath() {
        if(_customDecurityRB.isSelected())
            return _securityPropertiesFileTextField.getText();
        return null;
    }
    public String getAdminUserName() {
        return _adminUsernameTextField.getText();
    }
    public String getAdminPassword() {
        // The password field returns a char array, which is turned into a String here so it can be
        // passed to the User constructor.
        return String.valueOf(_adminPasswordTextField.getPassword());
    }

    /**
     * Dispatches on the event source. The two radio buttons toggle the file row, Browse opens the
     * chooser, and Submit starts the login.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if(source.equals(_defaultSecurityRB)){
            setConfigurationFileComponentEnabled(false);
        }
        else if(source.equals(_customDecurityRB)){
            setConfigurationFileComponentEnabled(true);
        }
        else if(source.equals(_browseButton)){
            openBrowseDialog();
        }
        else if(source.equals(_submitButton)){
            applySecurityConfiguration();
        }
        
    }
    
    /**
     * The finally block restores the default cursor on every exit path, including a failed
     * validation or an exception from the login.
     */
    private void applySecurityConfiguration() {
        try {
            _parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if(isAllDataValid())
                performLogin();
        }
        finally{
            _parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void performLogin() {
        String path = getSecurityPropertiesFilePath();
        try {
            // A null path means the default configuration was chosen, so an empty Properties
            // object is passed to the factory instead of a loaded file.
            Properties securityProperties = 
                path == null ?
                        new Properties() : 
                        SecurityFactory.loadSecurityProperties(path);
            com.mileren.security.SecurityManager create = SecurityFactory.createSecurityManager(securityProperties);
            String username = getAdminUserName();
            String password = getAdminPassword();
            boolean isDirectoryManagerInitialized = true;
            User loginUser = new User(username, password);
            try{
                // This single call checks the credentials and returns the directory manager. The
                // user and role managers are then taken from that manager.
                _directoryManager = create.createDirectoryManager(loginUser);
                _userManager = _directoryManager.getUserManager();
                _roleManager = _directoryManager.getRoleManager();
            }
            catch(DirectoryAccessDeniedException e){
                // Each failure clears the flag so the management frame is not opened. Each one
                // also shows its own message and logs the exception as a warning.
                isDirectoryManagerInitialized = false;
                _infoLabel.setText("Access denied - Restricted to external tool");
                setInfoVisible(true);
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn(e.toString(), e);
            }
            catch(AccessDeniedException ade){
                isDirectoryManagerInitialized = false;
                _infoLabel.setText("Access denied - Insufficient privileges to manage security directory");
                setInfoVisible(true);
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn(ade.toString(), ade);
            }
            catch(AuthenticationException ae){
                isDirectoryManagerInitialized = false;
                _infoLabel.setText("Authentication failure");
                setInfoVisible(true);
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn(ae.toString(), ae);
            }
            // Only a successful directory-manager creation reaches this branch. It hides the login
            // dialog and shows the management frame centred on the parent frame.
            if(isDirectoryManagerInitialized){
                _parentDialog.setVisible(false);
                JFrame parentFrame = _parentDialog.getParentFrame();
                _manageSecurityFrame = new ManageSecurityFrame(parentFrame, _directoryManager , _userManager, _roleManager);
                // Clearing the reference on both closing and closed makes getManageSecurityFrame
                // return null as soon as the user closes the window.
                _manageSecurityFrame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent windowEvent) {
                        _manageSecurityFrame = null;
                    }
                    @Override
                    public void windowClosed(WindowEvent e) {
                        _manageSecurityFrame = null;
                    }
                });
                _manageSecurityFrame.setLocationRelativeTo(parentFrame);
                _manageSecurityFrame.setVisible(true);
            }
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.toString(), e);
            setInfoVisible(true);
            _infoLabel.setText("Failed to login with the provided credentials. User and Role management are not available");
        }
        
    }

    
    /**
     * Returns null before any successful login and after the management frame has been closed.
     */
    public ManageSecurityFrame getManageSecurityFrame(){
        return _manageSecurityFrame;
    }
    /**
     * Switches the info panel between the message card and the empty card.
     */
    public void setInfoVisible(boolean visible){
        if(visible){
            _infoCardLayout.show(_infoPanel, DISPLAY_INFO);
        }
        else{
            _infoCardLayout.show(_infoPanel, HIDE_INFO);
        }
    }
    
    /**
     * Enables or disables the file label, the file path field and the Browse button together.
     */
    private void setConfigurationFileComponentEnabled(boolean enabled){
        _securityPropertiesFileTextField.setEnabled(enabled);
        _browseButton.setEnabled(enabled);
        _securityFileLabel.setEnabled(enabled);
    }

    /**
     * Does nothing when no login has produced a directory manager. The user and role managers are
     * not closed separately here.
     */
    public void closeServices() {
        if(_directoryManager != null){
            _directoryManager.close();
        }    
    }
    
    /**
     * Makes Enter in a credential field run the same validation and login as the Submit button.
     */
    public class CustomKeyListener extends KeyAdapter{

        @Override
        public void keyPressed(KeyEvent e) {
            if(e.getKeyCode() == KeyEvent.VK_ENTER){
                applySecurityConfiguration();
            }
        }
        
    }
    
}
