package com.mileren.admin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.mileren.admin.security.SecurityServicesRepository;

import java.awt.Frame;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The licence check at MainUI.main's first line refuses (no licence is held), so main stops before it logs,
 * reads the security options, sets properties or builds any window.
 */
public class LicenceCheckTest {

    @Test
    public void mainStopsAtTheLicenceCheck() throws Exception {
        // The user and password arguments would only be read after the licence check, so main must
        // throw before it uses them.
        assertThrows(IllegalStateException.class, () -> MainUI.main(new String[]{"-user", "admin", "-password", "admin"}));
        assertEquals(0, Frame.getFrames().length);
        Field logger = MainUI.class.getDeclaredField("LOGGER");
        logger.setAccessible(true);
        // A null LOGGER shows main never reached the step that sets its logger.
        assertNull(logger.get(null));
        assertFalse(SecurityServicesRepository.getInstance().isUserLoggedIn());
        // An unset timeout property shows main set no system properties.
        assertNull(System.getProperty("com.gs.transport_protocol.lrmi.request_timeout"));
    }
}
