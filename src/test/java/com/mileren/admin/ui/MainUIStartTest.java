package com.mileren.admin.ui;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The console's start behind the licence check, as MainUI.main builds it, against the
 * stand-in grid; the hosts tree fills with this host's GSM and GSCs.
 */
public class MainUIStartTest {

    @Test
    public void consoleDiscoversTheGridInTheHostsTree() throws Exception {
        // The console is built once per JVM and shared.
        final MainUI ui = TestGrid.console();
        TestGrid.waitFor("GSM and two GSCs in the hosts tree", 60000, () -> {
            List<String> labels = treeLabels(ui);
            // "gsm" and "gsc" match in any case, anywhere in a label.
            return labels.stream().anyMatch(l -> l.toLowerCase().contains("gsm"))
                    && labels.stream().filter(l -> l.toLowerCase().contains("gsc")).count() >= 2;
        });
        assertTrue(ui.isVisible());
    }

    /** The labels of every node of every tree in the console's window. */
    static List<String> treeLabels(MainUI ui) {
        List<String> labels = new ArrayList<String>();
        for (JTree tree : TestGrid.find(ui.getContentPane(), JTree.class)) {
            Object root = tree.getModel().getRoot();
            // Trees whose root is not a DefaultMutableTreeNode are skipped.
            if (!(root instanceof DefaultMutableTreeNode))
                continue;
            // Depth-first enumeration includes the root and every node below it.
            for (Enumeration<?> e = ((DefaultMutableTreeNode) root).depthFirstEnumeration(); e.hasMoreElements();)
                labels.add(String.valueOf(e.nextElement()));
        }
        return labels;
    }
}
