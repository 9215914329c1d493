/*
 * Builds a menu item from a label that marks its mnemonic with an ampersand. The character after
 * the first & becomes both the mnemonic and a Ctrl accelerator, and the & is removed from the
 * shown text. An icon is loaded by name from the /image/browser/ resources when that resource
 * exists.
 */
package com.torvelio.tools.spacebrowser;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

class MenuWithIcon extends JMenuItem {
	
	static final long serialVersionUID = 484497363655712455L;
	
	/**
	 * Blank character meaning no mnemonic; getMnemonics returns it when the text has no &.
	 */
	static char mnemonics = ' ';
	
	
	public MenuWithIcon(String text, String iconName) {
		// Set the mnemonics
		char mnem = getMnemonics(text);
		if (mnem != mnemonics) {
			setMnemonic(mnem);
		}
		// Set text
		setText(getMenuNameWithoutMnemonicsChar(text));
		// Set the icon
		URL url = getClass().getResource("/image/browser/" + iconName);
		if (url != null) {
			setIcon(new ImageIcon(url));
		}
		// Set the accelerator key
		if (mnem != mnemonics) {
			// Example: "&Open" gives mnemonic 'O', text "Open" and accelerator Ctrl+O.
			KeyStroke ks = KeyStroke.getKeyStroke(Character.toUpperCase(mnem), KeyEvent.CTRL_MASK);
			setAccelerator(ks);
		}
	}
	
	public static char getMnemonics(String text) {
		char mnem = ' ';
		int idx;
		if ((idx = text.indexOf("&")) != -1) {
			mnem = text.charAt(idx + 1);
		}
		return mnem;
	}
	
	public static String getMenuNameWithoutMnemonicsChar(String menuName) {
		int idx = 0;
		if ((idx = menuName.indexOf("&")) != -1) {
			StringBuilder builder = new StringBuilder(menuName);
			builder.deleteCharAt(idx);
			menuName = builder.toString();
		}
		return menuName;
	}
	
}
