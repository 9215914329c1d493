/*
 * Base for a vertical box titled "Advanced Deployment Options" that always offers an SLA override
 * path row alongside content chosen by a subclass. The constructor calls the abstract initUI
 * before setting the border, so subclasses build their components while the super constructor is
 * still running; subclass fields must therefore not use initializers, which would run afterwards
 * and overwrite what initUI set. createSLAComponentsBox builds the label, text field and browse
 * button. Browsing fills the text field with the chosen XML file, and getSLAConfigFilePath returns
 * that text.
 */
package com.mileren.admin.ui.grid.deploy;

import com.torvelio.tools.cluster.FileFilterExt;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class AbstractAdvancedDeploymentPanel extends Box
{
    static final long serialVersionUID = 4071315611159266320L;

    /**
     * Created before initUI runs, so createSLAComponentsBox and subclass clear methods can use it.
     */
    protected JTextField slaOverrideTextField;
    private final int componentHeight = 21;
    /**
     * A fixed label width of 129 by 21 keeps rows built by subclasses aligned.
     */
    private final Dimension labelSize = new Dimension(129, componentHeight);
    /**
     * Static, so one chooser is shared by every panel; its start directory comes from whichever
     * panel first pressed browse, and later panels reuse it.
     */
    private static JFileChooser fileChooser;
    private Component _parentComponent;
    protected String _deployDir;

    /**
     *
     * @param deployDir - the deploy directory which needed by all fileChooser
     * so they will start from this directory on open.
     */
    public AbstractAdvancedDeploymentPanel(String deployDir)
    {
        super(BoxLayout.Y_AXIS);
        slaOverrideTextField = new JTextField();
        // Assigned before initUI so subclasses can pass the deploy directory to their child
        // panels.
        _deployDir = deployDir;
        initUI();
        setBorder(BorderFactory.createTitledBorder("Advanced Deployment Options"));
    }

    protected abstract void initUI();

    protected Box createSLAComponentsBox()
    {
        final JLabel slaOverrideLabel = new JLabel("SLA override:");
        slaOverrideLabel.setPreferredSize(labelSize);
        slaOverrideLabel.setMaximumSize(labelSize);

        JButton browseButton = new JButton("...");
        browseButton.setPreferredSize(new Dimension(22, componentHeight));
        browseButton.setMaximumSize(new Dimension(22, componentHeight));
        browseButton.setMinimumSize(new Dimension(22, componentHeight));

        Box slaOverrideBox = new Box(BoxLayout.X_AXIS);
        slaOverrideBox.add(Box.createHorizontalStrut(3));
        slaOverrideBox.add(slaOverrideLabel);
        slaOverrideBox.add(Box.createHorizontalStrut(7));
        slaOverrideBox.add(slaOverrideTextField);
        slaOverrideBox.add(Box.createHorizontalStrut(2));
        slaOverrideBox.add(browseButton);
        slaOverrideBox.add(Box.createHorizontalGlue());

        browseButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The chooser is built on the first press only, with a wait cursor shown on the
                // root component; the finally block restores the cursor even if construction
                // fails.
                if (fileChooser == null){
                    // The root is looked up on the first press, since the panel may not be inside
                    // a window yet during construction.
                    if (_parentComponent == null) {
                        initParentComponent();
                    }
                    try{
                        _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        fileChooser = new JFileChooser(_deployDir);
                        FileFilterExt xmlFilter = new FileFilterExt("xml", "SLA config file");
                        fileChooser.setFileFilter(xmlFilter);
                    }finally{
                        _parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                int state = fileChooser.showOpenDialog(_parentComponent);
                File file = fileChooser.getSelectedFile();
                // Only an approved choice with a file updates the field; a cancel leaves the
                // earlier path in place.
                if (file != null && state == JFileChooser.APPROVE_OPTION) {
                    slaOverrideTextField.setText(file.getPath());
                    slaOverrideTextField.setToolTipText(file.getPath());
                }
            }
        });
        return slaOverrideBox;
    }

    protected void initParentComponent() {
        _parentComponent = SwingUtilities.getRoot(this);
    }

    public String getSLAConfigFilePath()
    {
        return slaOverrideTextField.getText();
    }

    public abstract void clear();
}
