/*
 * Asks the user, in a modal dialog, for a value for each '&' parameter marker in a statement and
 * writes the values into it. The constructor finds the marker positions with getCharPos, which
 * counts them with countChar, and builds one labelled text field per marker. The label is the name
 * running from after the '&' to the nearest delimiter. Because the dialog is modal, setVisible
 * blocks inside the constructor until actionPerformed calls dispose, so getNewStm can be read as
 * soon as the constructor returns.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public final class Param extends JDialog implements ActionListener
{
    int[] pos;
    // characters that end a parameter name
    int[] delimiters = {' ', '\'', ',', ')', '%', '.', '\n', '\r'};
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JTextField[] fields;
    String statement;
    
    public Param(JFrame frame, String statement)
    {
        super(frame, "Parameter", true);
        this.statement = statement;
        // Positions come out in ascending order, which the shift bookkeeping in actionPerformed
        // relies on.
        pos = getCharPos(this.statement, '&');
        fields = new JTextField[pos.length];
        JPanel labelPanel = new JPanel(new GridLayout(pos.length, 1));
        JPanel fieldPanel = new JPanel(new GridLayout(pos.length, 1));
        JPanel buttonPanel = new JPanel();
        JPanel mainPanel = new JPanel(new BorderLayout());
        
        for (int i = 0; i < pos.length; i++)
        {
            int[] indx = new int[delimiters.length];
            for (int j = 0; j < delimiters.length; j++)
            indx[j] = this.statement.indexOf(delimiters[j], pos[i]);
            
            // The name ends at the nearest delimiter at or after the marker, or at the end of the
            // statement if none follows; for "where id = &id and x" the '&' is at 27, a space is
            // found at 30, and the label is "id".
            int in = this.statement.length();
            for (int j = 0; j < indx.length; j++)
            if (indx[j] > 0 && indx[j] < in)
            in = indx[j];
            
            fields[i] = new JTextField(30);
            // The label omits the '&', but the substitution in actionPerformed replaces the '&'
            // together with the name.
            labelPanel.add(new JLabel(" "+this.statement.substring(pos[i]+1,in)+" "));
            fieldPanel.add(fields[i]);
        }
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        mainPanel.add(labelPanel, BorderLayout.WEST);
        mainPanel.add(fieldPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        getContentPane().add(mainPanel);
        pack();
        setLocationRelativeTo(null);
        // Closing the window counts as Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancelButton.doClick();
            }
        });
        // Blocks here until a button or the window close triggers dispose.
        setVisible(true);
    }

    
    public void actionPerformed(ActionEvent e)
    {
        // Cancel, or closing the window, leaves an empty statement for getNewStm.
        if (e.getSource() == okButton)
        {
            // Each pass replaces the i-th marker at its position, moved by the length change of
            // the markers already replaced, so field i fills the i-th marker in order.
            int shift = 0;
            for (int i = 0; i < pos.length; i++)
            {
                // Worked example: if "&id" sits at 27 to 30 and the field holds "42",
                // substring(27,30) is replaced and shift becomes 2 - 3 = -1 for later markers.
                int at = pos[i] + shift;
                int[] indx = new int[delimiters.length];
                for (int j = 0; j < delimiters.length; j++)
                indx[j] = statement.indexOf(delimiters[j], at);
                
                int in = statement.length();
                for (int j = 0; j < indx.length; j++)
                if (indx[j] > 0 && indx[j] < in)
                in = indx[j];
                
                statement = statement.substring(0, at)+
                            fields[i].getText()+
                            statement.substring(in);
                shift += fields[i].getText().length() - (in - at);
            }
        }
        else if (e.getSource() == cancelButton) statement = "";

        dispose();
    }
    
    
    public String getNewStm()
    {
        return statement;
    }
    
    // a character followed by a space does not count as a parameter marker
    public static int countChar(String str, char c)
    {
        int count = 0;
        // The loop stops one short of the end, so a '&' that is the last character is never
        // counted.
        for (int j = 0; j < str.length()-1; j++)
        if(str.charAt(j) == c && str.charAt(j+1) != ' ') count++;
        return count;
    }
    
    private int[] getCharPos(String str, char c)
    {
        // Uses the same test as countChar, so k never runs past the array.
        int[] index = new int[countChar(str, c)];
        int k = 0;
        for (int j = 0; j < str.length()-1 ; j++)
        if(str.charAt(j) == c && str.charAt(j+1) != ' ') index[k++] = j;
        return index;
    }
    
    
}
