package com.mileren.admin.ui.views.hosts;

import static org.junit.Assert.assertEquals;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.grid.standin.StandInGrid;

import org.junit.Test;

/** A second grid of the same group, started in a process of its own while the console runs. */
public class LaterGridTest {

    @Test
    public void gridStartedAfterTheConsoleIsShownUnderTheOneHost() throws Exception {
        MainUI ui = HostsFixture.console();
        // The second grid shares the first grid's group so the console discovers it. Port 0 lets
        // it take free ports, so it does not clash with the first grid.
        Process second = new ProcessBuilder("java", "-Xbootclasspath/a:target/activation.jar",
                "-cp", System.getProperty("surefire.test.class.path"), "-D" + StandInGrid.PORT + "=0",
                "-D" + StandInGrid.RMI_PORT + "=0", "-D" + StandInGrid.GROUP + "=" + TestGrid.get().getGroup(),
                StandInGrid.class.getName()).inheritIO().start();
        try {
            // its lookup service too: a pid-less one would stand under a host of its own
            TestGrid.waitFor("both grids' twelve services", HostsFixture.TIMEOUT, () -> HostsFixture.serviceNodes(ui).size() == 12);
            assertEquals(1, HostsFixture.hostsView(ui).getHostsCount());
        } finally {
            // waitFor after destroy makes sure the process has ended before the next test starts.
            second.destroy();
            second.waitFor();
        }
    }
}
