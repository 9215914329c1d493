/*
 * Tests the Export and Clear Graph buttons of a space's operations panel by driving their file
 * choosers and reading the written workbooks with Apache POI. Export asks for a file through a
 * modal chooser, so each press is posted later. The test then waits for the chooser to show, and
 * fills it and approves it in a separate event-thread task. The first test reuses the operations
 * of SpaceStatisticsTest and compares the totals sheet's last row with the same expected counts.
 * The second test exports twice to one file, then clears the graphs after cancelling the export
 * that Clear Graph offers.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.mileren.start.SystemLocations;
import com.torvelio.tools.spacebrowser.statistics.StatsTestSupport;

import info.monitorenter.gui.chart.ITrace2D;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/** Export writes the statistics history to an .xls file; Clear Graph offers an export, then clears. */
public class StatisticsHistoryExportTest {
    /**
     * The expected title row of the totals sheet, in column order: two time columns, then one
     * column per operation.
     */
    private static final List<String> TITLES = Arrays.asList("Passed time (sec.)", "Date Time", "Read", "Write", "Take",
            "Update", "Notify reg.", "Notify sent", "Notify ack.", "Execute", "Change");
    private static MainUI ui;

    @BeforeClass
    public static void startConsole() throws Exception {
        ui = TestGrid.console();
    }

    @Test
    public void exportWritesEachOperationInItsOwnColumn() throws Exception {
        int acked = SpaceStatisticsTest.runOperations(TestGrid.deploySpaces("exportSpace", 0)[0]);
        final SpaceStatisticsPanel panel = SpaceStatisticsTest.openStatistics(ui, "exportSpace");
        // Waits until the graph holds the final totals, so that the exported last row carries
        // them.
        TestGrid.waitFor("history of every operation", 30000, () -> Double.valueOf(11).equals(SpaceStatisticsTest.last(panel.lineGraph, "Notify sent"))
                && Double.valueOf(3).equals(SpaceStatisticsTest.last(panel.lineGraph, "Take")));

        // The chosen name has no extension; the export adds .xls, which is the file checked below.
        File file = new File(Files.createTempDirectory("stats").toFile(), "history");
        JFileChooser chooser = pressAndChoose(panel, "Export");
        // The chooser starts in ui/statistics_history under the work location; canonical files
        // keep the comparison independent of relative parts or links.
        assertEquals(SystemLocations.singleton().work().resolve("ui").resolve("statistics_history").toFile().getCanonicalFile(),
                chooser.getCurrentDirectory().getCanonicalFile());
        approve(chooser, file);
        final File xls = new File(file.getPath() + ".xls");
        // Polled until the file is non-empty, since the export completes after the chooser closes.
        TestGrid.waitFor("history.xls written", 30000, () -> xls.length() > 0);

        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(xls))) {
            Sheet totals = workbook.getSheet("Operations Statistics History");
            assertTrue("a throughput sheet", workbook.getSheet("Throughput Statistics History") != null);
            Map<String, Object> last = lastRow(totals);
            Map<String, Object> expected = new HashMap<String, Object>();
            String[] names = {"Read", "Write", "Take", "Update", "Notify reg.", "Notify sent", "Notify ack.", "Execute", "Change"};
            // acked is the five acknowledged notifications returned by runOperations.
            double[] values = {4, 8, 3, 2, 1, 11, acked, 0, 1};
            for (int i = 0; i < names.length; i++)
                expected.put(names[i], values[i]);
            // Only the nine operation columns are compared; POI reads numeric cells as doubles,
            // which is why the expected values are doubles.
            last.keySet().retainAll(expected.keySet());
            assertEquals(expected, last);
        }
    }

    // exporting into an existing file keeps a .bak.xls copy and appends; Clear Graph clears
    // with the spinner's duration even when the offered export is cancelled
    @Test
    public void exportAppendsToAnExistingFileAndClearRestartsTheGraphs() throws Exception {
        TestGrid.deploySpaces("clearSpace", 0)[0].write(new SpaceDocument("C"), null, Long.MAX_VALUE);
        final SpaceStatisticsPanel panel = SpaceStatisticsTest.openStatistics(ui, "clearSpace");
        // Waits until the Write trace holds at least two points before exporting.
        TestGrid.waitFor("a few samples", 30000, () -> SpaceStatisticsTest.trace(panel.lineGraph, "Write").getSize() >= 2);

        // This name already ends in .xls, so both exports write to this same file.
        File file = new File(Files.createTempDirectory("stats").toFile(), "again.xls");
        approve(pressAndChoose(panel, "Export"), file);
        TestGrid.waitFor("first export", 30000, () -> file.length() > 0);
        long firstLength = file.length();
        approve(pressAndChoose(panel, "Export"), file);
        // Exporting into an existing file keeps its previous contents as again.bak.xls beside it.
        final File backup = new File(file.getParentFile(), "again.bak.xls");
        TestGrid.waitFor("second export", 30000, () -> file.length() > firstLength);
        // The backup has the first export's length, so it is that export's file.
        assertEquals("the backup is the first export", firstLength, backup.length());
        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            int titles = 0;
            // Counts rows whose fourth cell reads Write: each export writes one title row, so two
            // such rows mean the second export was appended below the first.
            for (Row row : workbook.getSheet("Operations Statistics History"))
                if ("Write".equals(String.valueOf(row.getCell(3))))
                    titles++;
            assertEquals("the second export appended below the first", 2, titles);
        }

        // A history duration of 2 minutes: at 3 s per point the cleared traces should hold up to
        // 40 points.
        TestGrid.onEdt(() -> StatsTestSupport.all(panel.graphElements, JSpinner.class).get(0).setValue(2));
        TestGrid.clickLater(TestGrid.button(panel, AbstractButton.class, "Clear Graph"));
        // Clear Graph first asks whether to export; the option pane is found among the showing
        // windows.
        JOptionPane confirm = StatsTestSupport.waitForShowing(JOptionPane.class);
        assertEquals("Do you want to export graphs history to file before clearing?", confirm.getMessage());
        TestGrid.clickLater(TestGrid.button(confirm, AbstractButton.class, "Yes"));
        final JFileChooser chooser = StatsTestSupport.waitForShowing(JFileChooser.class);
        // The offered export is cancelled, and the graphs must still be cleared.
        SwingUtilities.invokeLater(chooser::cancelSelection);
        TestGrid.waitFor("graphs cleared for 2 minutes at 3 s", 30000, () -> {
            ITrace2D write = SpaceStatisticsTest.trace(panel.lineGraph, "Write");
            // The Write trace can be missing while the graphs are rebuilt, hence the null check;
            // both graphs must have the new size.
            return write != null && write.getMaxSize() == 40 && SpaceStatisticsTest.trace(panel.tpGraph, "Write").getMaxSize() == 40;
        });
    }

    /** Presses the button (its modal chooser blocks the event thread) and returns the chooser once shown. */
    private static JFileChooser pressAndChoose(final SpaceStatisticsPanel panel, final String button) throws Exception {
        TestGrid.clickLater(TestGrid.button(panel, AbstractButton.class, button));
        return StatsTestSupport.waitForShowing(JFileChooser.class);
    }

    private static void approve(final JFileChooser chooser, final File file) throws Exception {
        // Waits until the chooser is visible before setting the file and approving it.
        TestGrid.waitFor("chooser shown", 30000, chooser::isShowing);
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Returns only after the chooser closes, so the next step does not overlap the export's
        // dialog.
        TestGrid.waitFor("chooser closed", 30000, () -> !chooser.isShowing());
    }

    /** The sheet's last row by column title (the first row's texts). */
    private static Map<String, Object> lastRow(Sheet sheet) {
        // Row 0 holds the titles, and each is checked against TITLES in order, so a missing or
        // moved column fails here.
        Row titles = sheet.getRow(0);
        Row last = sheet.getRow(sheet.getLastRowNum());
        Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < titles.getLastCellNum(); i++) {
            assertEquals(TITLES.get(i), titles.getCell(i).getStringCellValue());
            // The first two columns, elapsed time and date, are skipped; the rest are read as
            // numbers.
            if (i > 1)
                values.put(titles.getCell(i).getStringCellValue(), last.getCell(i).getNumericCellValue());
        }
        return values;
    }
}
