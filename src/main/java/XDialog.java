/*
 * Shows a caller-supplied panel in a modal dialog with a confirm button, labelled by command, and
 * a Cancel button. The constructor blocks on setVisible until a button hides the dialog, and
 * afterwards ok() tells whether the user confirmed.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public final class XDialog extends JDialog implements ActionListener
{
    boolean confirmed;
    JButton okButton = new JButton();
    JButton cancelButton = new JButton("Cancel");
    
    /** Creates a new instance of XDialog */
    public XDialog(JFrame frame, JPanel panel, String command, String title)
    {
        super(frame, title, true);
        okButton.setText(command);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        // The buttons only land at the bottom if the panel uses a BorderLayout.
        panel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
        
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton) confirmed = true;
        // Either button hides the dialog and releases the blocked constructor, but only the
        // confirm button sets confirmed, so Cancel or closing the window leaves ok() false.
        setVisible(false);
    }
    
    public boolean ok() { return confirmed; }
}
