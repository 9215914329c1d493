/*
 * Modal dialog that loads a whole file as UTF-8 text into a read-only monospaced area, with a
 * Close button that disposes it.
 */
package com.torvelio.tools.cluster;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Read-only view of a text file, e.g. a cluster XML file. The file is read in the constructor, so
 * a missing or unreadable file fails there.
 */
public class ViewFileDialog extends JDialog {

    static final long serialVersionUID = 1L;

    /**
     * @param fileURL a local path or a URL such as "file:/conf/cluster.xml"
     */
    public ViewFileDialog(JFrame parentFrame, String fileURL) throws IOException {
        // true makes the dialog modal, so showing it blocks the caller until it is closed; the
        // title is the given path.
        super(parentFrame, fileURL, true);
        JTextArea textArea = new JTextArea(readFile(fileURL));
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // Puts the view at the start of the text instead of its end.
        textArea.setCaretPosition(0);

        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);

        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setSize(new Dimension(700, 550));
        setLocationRelativeTo(parentFrame);
    }

    private static String readFile(String fileURL) throws IOException {
        // A plain path is tried first; only a string that is not an existing regular file is
        // treated as a URL.
        File file = new File(fileURL);
        if (file.isFile())
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // A string that is neither throws MalformedURLException, an IOException, from the URL
        // constructor; try-with-resources closes the stream in every case.
        try (InputStream in = new URL(fileURL).openStream()) {
            // Decoded as UTF-8 whatever encoding the file itself declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
