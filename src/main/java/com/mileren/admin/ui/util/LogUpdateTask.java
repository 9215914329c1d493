/*
 * Fetches log entries for one grid service and appends them to a styled text pane, keeping state
 * between calls so each run adds to what is already there. The constructor builds a matcher from
 * the row count and optional regex, and picks the process type from the service's class. run asks
 * the owning agent for the logs when one is found by ID, and otherwise asks the service itself. It
 * keeps the document under a size cap, auto-scrolls only if the caret was at the start or end, and
 * stops for good after the first failure.
 */
package com.mileren.admin.ui.util;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicTextPane;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.log.InternalLogHelper;
import com.mileren.internal.log.InternalLogProvider;
import com.mileren.log.LogEntries;
import com.mileren.log.LogEntry;
import com.mileren.log.LogEntryMatcher;
import com.mileren.log.LogEntryMatchers;
import com.mileren.log.LogProcessType;

import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUpdateTask implements Runnable {

    private BasicTextPane _textComponent;
    private StyledDocument _document;
    private LogEntryMatcher _matcher;
    private Object _service;
    private ServiceItem _serviceItem;
    private long _pid;
    private String _gsaOwnerID;
    private boolean _isServiceLUS = false;
    /**
     * Once set by a failed run, every later run returns at once.
     */
    private boolean _isExceptionThrown = false;
    /**
     * Cleared only after a run finishes without an exception, so the "no entries" text can appear
     * only on the first successful run.
     */
    private boolean _isFirstLogsRetrieving = true;
    private LogProcessType _processType;

    /**
     * Character cap on the document; the oldest text is cut away past this length.
     */
    private final int MAX_LOG_LENGTH = 300000;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    public LogUpdateTask(BasicTextPane textComponent, StyledDocument document, int rowsAmount, String pattern, ServiceItem serviceItem, String gsaOwnerID, long pid) {
        _textComponent = textComponent;
        _document = document;
        _serviceItem = serviceItem;
        _service = serviceItem.service;
        _gsaOwnerID = gsaOwnerID;

        _pid = pid;

        // A blank pattern uses only the last-N-rows matcher; otherwise the regex is applied both
        // in the initial last-N pass and in later passes.
        if ( pattern.trim().length() > 0 )
            _matcher = LogEntryMatchers.continuous(LogEntryMatchers.regex(pattern, LogEntryMatchers.lastN( rowsAmount )), LogEntryMatchers.regex(pattern));
        else
            _matcher =  LogEntryMatchers.continuous(LogEntryMatchers.lastN( rowsAmount ));

        // A lookup service is swapped for the object DiscoveryUtil.getRegistrar returns, which is
        // the cached RegistrarBackend object or, if none is found, the registrar itself. Anything
        // that is not an LUS, GSC, GSM or ESM is treated as an agent.
        if (_service instanceof ServiceRegistrar) {
            _service = DiscoveryUtil.getRegistrar((ServiceRegistrar) _service);
            _isServiceLUS = true;
            _processType = LogProcessType.LUS;
        } else if (_service instanceof GSC) {
            _processType = LogProcessType.GSC;
        } else if (_service instanceof GSM) {
            _processType = LogProcessType.GSM;
        } else if (_service instanceof ESM) {
            _processType = LogProcessType.ESM;
        } else {
            _processType = LogProcessType.GSA;
        }
    }
    
    private static final String LOG_ENTRIES_NOT_FOUND = "No logs entries were found";
    
    public void run() {

        if(_isExceptionThrown)
            return;

        LOGGER.debug("-- Start Run retrieving logs --");

        try {

            ServiceItem gsaOwnerServiceItem = null;

            if (_gsaOwnerID != null) {
                gsaOwnerServiceItem = Repository.getInstance().getGSAServiceItem(_gsaOwnerID);
            }

            LogEntries logs;

            // With an owning agent, logs are read by process type and PID. Without one, the
            // service must implement InternalLogProvider, or the cast throws and stops the task.
            if (gsaOwnerServiceItem != null) {
                GSA gsaOwner = (GSA)gsaOwnerServiceItem.service;
                logs = gsaOwner.logEntries(_processType, _pid, _matcher);
            } else {
                logs = ((InternalLogProvider) _service).logEntriesDirect(_matcher);
                // Only for a lookup service, the direct result is run through the matcher again on
                // this side.
                if (_isServiceLUS)
                    logs = InternalLogHelper.clientSideProcess(_matcher, logs);
            }

            int length = _document.getLength();
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug("PID=" + _pid + "---Length:" + length + ", text length:" + _textComponent.getText().length());

            int curCaretPosition = _textComponent.getCaretPosition();
            // Auto-scroll applies only when the caret was at the very start or end before new text
            // arrives, so a user who has moved the caret elsewhere keeps their place.
            boolean isScroll = (curCaretPosition == 0) ||
                    (curCaretPosition == _document.getLength());

            for (LogEntry log : logs.logEntries()) {
                try {
                    String textWithLF = log.getTextWithLF();

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("---textWithLF=" + textWithLF );

                    _document.insertString(_document.getLength(), textWithLF, null);
                    length = _document.getLength();
                    if ( length > MAX_LOG_LENGTH ) {

                        // Drops the oldest characters so the length returns to the cap: at 300120
                        // characters the first 120 are removed.
                        _document.remove(0, (length - MAX_LOG_LENGTH) );

                        if (LOGGER.isDebugEnabled())
                            LOGGER.debug("---IN IF, PID=" +  _pid +", Length:" + length);
                    }
                } catch (BadLocationException ble) {
                }
            }
            if ( logs.logEntries().size() > 0 )
                _textComponent.invokeSearch();

            String curText = _textComponent.getText().trim();

            if ( _isFirstLogsRetrieving &&
                curText.length() == 0 )
                    _textComponent.setText(LOG_ENTRIES_NOT_FOUND);

            if ( ( logs.logEntries().size() > 0) &&
                 isScroll )
                SwingUtilities.invokeLater(new Runnable() {
                    public void run ()
                    {
                        if (_textComponent.isVisible() && _textComponent.isShowing())
                        {
                            _textComponent.setCaretPosition(_document.getLength());
                        }
                    }
                });

            _isFirstLogsRetrieving = false;

        } catch (IOException ioe) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn(ioe.toString(), ioe);
            }

            // The LUS hint is based on the original service object, not the swapped registrar
            // object.
            if (_serviceItem.service instanceof ServiceRegistrar) {
                _textComponent.setText("The log can only be displayed if the LUS runs as a standalone process.");
            }

            _isExceptionThrown = true;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }

            _isExceptionThrown = true;
        }

        LOGGER.debug("-- End Run retrieving logs --");

    }
}
