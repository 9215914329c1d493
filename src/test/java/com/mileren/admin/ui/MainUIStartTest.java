package com.mileren.admin.ui;

import static org.junit.Assert.assertTrue;

import com.mileren.logger.GSLogConfigLoader;
import com.mileren.start.SystemConfig;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.config.Configuration;

import org.junit.Test;

/**
 * A1: the console's start behind the licence check, as MainUI.main builds it, against the
 * stand-in grid; the hosts tree fills with this host's GSM and GSCs.
 */
public class MainUIStartTest {

    @Test
    public void consoleDiscoversTheGridInTheHostsTree() throws Exception {
        TestGrid.get();
        GSLogConfigLoader.getLoader("ui");
        MainUI.setLookAndFeel();
        final Configuration config = SystemConfig.getInstance(new String[]{"services.config"}).getConfiguration();
        // main keeps its logger and the configuration, which discovery reads, in static fields
        setStatic("LOGGER", org.slf4j.LoggerFactory.getLogger("com.mileren.admin.ui"));
        setStatic("_config", config);
        final MainUI[] ui = new MainUI[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    ui[0] = new MainUI(config, new LogoWindow(new JFrame()).getProgressBar());
                    ui[0].startDiscovery(config);
                    ui[0].showFrame();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        TestGrid.waitFor("GSM and two GSCs in the hosts tree", 60000, () -> {
            List<String> labels = hostsTreeLabels(ui[0]);
            return labels.stream().anyMatch(l -> l.toLowerCase().contains("gsm"))
                    && labels.stream().filter(l -> l.toLowerCase().contains("gsc")).count() >= 2;
        });
        assertTrue(ui[0].isVisible());
    }

    static void setStatic(String name, Object value) throws Exception {
        java.lang.reflect.Field field = MainUI.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static List<String> hostsTreeLabels(MainUI ui) {
        List<String> labels = new ArrayList<String>();
        for (JTree tree : TestGrid.find(ui.getContentPane(), JTree.class)) {
            Object root = tree.getModel().getRoot();
            if (!(root instanceof DefaultMutableTreeNode))
                continue;
            for (Enumeration<?> e = ((DefaultMutableTreeNode) root).depthFirstEnumeration(); e.hasMoreElements();)
                labels.add(String.valueOf(e.nextElement()));
        }
        return labels;
    }
}
