package com.mileren.admin.ui.views.utils;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only text pane that highlights every occurrence of a searched string. The last search is
 * kept, so it can be applied again to text appended later.
 */
public class BasicTextPane extends JTextPane {

    static final long serialVersionUID = 3120339465437210185L;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
    private static final Highlighter.HighlightPainter PAINTER = new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW);

    /**
     * Empty means no search; highlight then only clears the old highlights.
     */
    private String _searchedText = "";

    public BasicTextPane() {
        setEditable(false);
    }

    /**
     * Highlights all matches, ignoring case, and selects the first one after the caret, wrapping
     * to the start.
     */
    public void search(String text) {
        // Null clears the search, the same as an empty string.
        _searchedText = text == null ? "" : text;
        int first = highlight();
        if (first >= 0) {
            select(first, first + _searchedText.length());
            getCaret().setSelectionVisible(true);
        }
    }

    /**
     * Applies the last search again, for instance after new text was appended.
     */
    public void invokeSearch() {
        highlight();
    }

    private int highlight() {
        Highlighter highlighter = getHighlighter();
        highlighter.removeAllHighlights();
        if (_searchedText.length() == 0)
            return -1;
        // Searching from the selection end lets repeated searches step to the next match. E.g.
        // matches at 5 and 20: a selection ending at 10 gives 20, one ending at 25 wraps to 5.
        int caret = getSelectionEnd(), first = -1, firstAfterCaret = -1;
        try {
            Document document = getDocument();
            // Lowercasing both sides makes the match ignore case.
            String text = document.getText(0, document.getLength()).toLowerCase();
            String searched = _searchedText.toLowerCase();
            // Each search resumes after the end of a match, so matches never overlap: "aa" in
            // "aaaa" gives 0 and 2.
            for (int index = text.indexOf(searched); index >= 0; index = text.indexOf(searched, index + searched.length())) {
                highlighter.addHighlight(index, index + searched.length(), PAINTER);
                if (first < 0)
                    first = index;
                if (firstAfterCaret < 0 && index >= caret)
                    firstAfterCaret = index;
            }
        } catch (BadLocationException e) {
            // Highlights added before the failure are kept.
            if (LOGGER.isDebugEnabled())
                LOGGER.debug(e.toString(), e);
        }
        return firstAfterCaret >= 0 ? firstAfterCaret : first;
    }
}
