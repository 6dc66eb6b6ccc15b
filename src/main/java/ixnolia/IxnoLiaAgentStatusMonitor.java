package ixnolia;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The status window of an agent: its name in a label, its status lines below.
 */
public class IxnoLiaAgentStatusMonitor extends JFrame {

    public JLabel label = new JLabel();
    public JTextArea textArea = new JTextArea();

    public IxnoLiaAgentStatusMonitor()
    {
        super("Agent Status");
        textArea.setEditable(false);
        add(label, BorderLayout.NORTH);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
        setSize(400, 300);
    }

    /**
     * Replaces the whole label text rather than adding to it.
     */
    public void addtoLable(String text)
    {
        label.setText(text);
    }

    public void appendToTextArea(String text)
    {
        // Each call adds exactly one line, and nothing ever trims the text area.
        textArea.append(text + "\n");
    }
}
