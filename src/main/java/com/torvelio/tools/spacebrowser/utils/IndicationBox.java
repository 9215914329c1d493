/*
 * Horizontal Swing box showing an optional indication icon followed by the description text in
 * blue. Trailing glue keeps both at the left edge. The icon file is chosen from the indication
 * type, and both labels are built once in the constructor.
 */
package com.torvelio.tools.spacebrowser.utils;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class IndicationBox extends Box 
{
	static final long serialVersionUID = -776202318066083329L;
	private JLabel _descriptionLabel;
	private JLabel _indicationLabel;
	
	
	public static final int WARNING_INDICATION	= 1;
	public static final int ERROR_INDICATION	= 2;
	
	public IndicationBox(){
		this(/*description*/ "",/*indicationType*/ -1);
	}
	
	public IndicationBox(String description, int indicationType) {
		
		super(BoxLayout.X_AXIS);
		
		String iconName = "";

		switch (indicationType) {
		case WARNING_INDICATION:
			iconName = "warning.gif";
			break;
		case ERROR_INDICATION:
			iconName = "error.gif";
			break;
		}
		
		// For types other than the two constants, such as the -1 passed by the no-argument
		// constructor, iconName stays empty. The null check lets the icon label be created without
		// an icon when the lookup finds nothing.
		java.net.URL iconUrl = getClass().getResource("/image/browser/" + iconName);
		ImageIcon indicatonIcon = iconUrl != null ? new ImageIcon(iconUrl) : null;
		
		_descriptionLabel = new JLabel( description );
		_indicationLabel = new JLabel( indicatonIcon );
		
		_descriptionLabel.setForeground( Color.BLUE );
	

		add ( Box.createHorizontalStrut( 5 ) );
		add(_indicationLabel);
		add ( Box.createHorizontalStrut( 10 ) );
		add ( _descriptionLabel );
		add(Box.createHorizontalGlue());
	}

	
}
