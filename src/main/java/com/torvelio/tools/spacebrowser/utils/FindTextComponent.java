/*
 * Swing toolbar with a text field and a Find button that searches a target text component.
 * Pressing Enter, clicking the button and, in incremental mode, each insert or removal in the
 * field all call invokeFind. For a text pane, invokeFind hands the query to the pane's own search.
 * For any other component, it runs a forward search from the caret that wraps around to the start.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.admin.ui.views.utils.BasicTextPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class FindTextComponent extends JToolBar {
	static final long serialVersionUID = 8549680619763998723L;
	private JTextField findTextField = new JTextField();
	private JButton findButton = new JButton("Find");
	private JTextComponent _textComponent;
	private JFrame _parentFrame;

	public FindTextComponent(JTextComponent textComponent){
		this(null, textComponent, false/*isSearchIncremental*/);
	}
	
	/**
	 * 
	 * @param parentFrame
	 * @param textComponent 
	 * @param isSearchIncremental    -search while you are typing(searching)
	 */
	public FindTextComponent(JFrame parentFrame, JTextComponent textComponent, boolean isSearchIncremental) {
		_textComponent = textComponent;
		_parentFrame = parentFrame;
			
		// Equal preferred and maximum sizes keep the field 120 pixels wide so the toolbar does not
		// stretch it.
		findTextField.setPreferredSize(new Dimension(120,23));
		findTextField.setMaximumSize(new Dimension(120,23));
		
		setFloatable(false);
		
		setRollover(true);
		setBorderPainted(false);
				
		if (isSearchIncremental)
		{
			findTextField.getDocument().addDocumentListener(new DocumentListener()
			{
				public void removeUpdate(DocumentEvent e)
				{
					invokeFind();
				}
				
				public void insertUpdate(DocumentEvent e)
				{
					invokeFind();
				}
	
				// Attribute-only changes leave the query text unchanged, so they trigger no
				// search.
				public void changedUpdate(DocumentEvent e){}
			});
		}
		
		add(Box.createHorizontalStrut(4));
		add(findTextField);
		add(Box.createHorizontalStrut(3));
		add(findButton);		
		
		findTextField.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent event)
			{
				if (event.getKeyCode() == KeyEvent.VK_ENTER)
					invokeFind();
			}
		});
		
		findButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				invokeFind();
			}
		});	
	}
	
	
	private void invokeFind()
	{
		final String findStr = findTextField.getText();
		
		// Text panes are searched at once. Other components are searched in a later event-queue
		// task, using the findStr captured when invokeFind ran.
		if (_textComponent instanceof JTextPane)
		{
			invokeFindInTextPane(findStr);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					invokeFindInTextArea(findStr);
				}
			});
		}
	}

	/**
	 * Searches forward from the caret and wraps to the start once. select moves the caret to the
	 * end of the match, so repeating the search steps forward: in "abab" for "ab" with the caret
	 * at 0, it selects 0–2, then 2–4, then finds nothing after 4 and wraps back to 0. An empty
	 * query does nothing.
	 */
	private void invokeFindInTextArea(String findStr) 
	{
		if (findStr.length() > 0)
		{
			int curCaretPosition = _textComponent.getCaretPosition();
			String curText = _textComponent.getText();
			
			int strIndex = curText.indexOf(findStr, curCaretPosition);
			if (strIndex < 0 && curCaretPosition != 0)
				strIndex = curText.indexOf(findStr, 0);
			
			if (strIndex >= 0)
			{
				_textComponent.select(strIndex, strIndex + findStr.length());
				_textComponent.grabFocus();
			}
		}
	}
	
	private void invokeFindInTextPane(String findStr) 
	{
		// A JTextPane that is not a BasicTextPane gets no search at all.
		if (_textComponent instanceof BasicTextPane)
		{
			((BasicTextPane)_textComponent).search(findStr);
		}
	}
}
