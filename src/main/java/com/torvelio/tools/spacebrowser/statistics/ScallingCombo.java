/*
 * Panel with a "Scale:" label and a combo of five scale factors, which getSelected reads back as a
 * float.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScallingCombo extends JPanel{
	
	static final long serialVersionUID = -2153206358818577060L;
	private final JComboBox scallingCombo;
	
	public ScallingCombo(Color bgColor) {
		super(new BorderLayout());
		setBackground(bgColor);
		scallingCombo = new JComboBox(new Object[] {"1","0.1","0.01","10","100"});
		add(new JLabel("Scale:"), BorderLayout.WEST);
		add(scallingCombo, BorderLayout.CENTER);
		// A fixed 30 by 20 size keeps the combo narrow in the centre area.
		Dimension dim = new Dimension(30,20);
		scallingCombo.setPreferredSize(dim);
		scallingCombo.setMaximumSize(dim);
	}
	
	public JComboBox getScallingCombo(){
		return scallingCombo;
	}
	
	public float getSelected(){
		// Every option is a numeric string, so parsing succeeds, e.g. "0.01" returns 0.01f.
		return Float.valueOf((String)scallingCombo.getSelectedItem()).floatValue();
	}

}
