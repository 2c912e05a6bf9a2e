/*
 * Edits the application's result, look-and-feel, HTML, email and delimiter settings and keeps them
 * in option.ini. The constructor loads the file into a Properties object and builds the modal
 * form. show fills each control from those properties, with defaults for missing keys, and then
 * blocks until Save or Cancel hides the dialog. Save writes every control back into the same
 * properties and stores them to option.ini. Colors, font faces, styles, sizes and column width for
 * the SQL and table areas are kept per skin when Multiple Skin is checked, and under skin 0
 * otherwise.
 */
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class Option extends JDialog implements ActionListener {

    /**
     * Color names offered in all six color lists and saved to the properties as these exact
     * strings.
     */
    static final String[] colors = {
        "Black", "Blue", "Cyan", "Gray", "Green", "LightCyan", "LightGray", "LightYellow", "Magenta", "Orange", "Pink", "Red", "White", "Yellow"
    };
    // In the order of Font's PLAIN, BOLD and ITALIC.
    static final String[] styles = {
        "Normal", "Bold", "Italic"
    };
    /**
     * Skin index from the last show call; with Multiple Skin checked it becomes the suffix of the
     * per-skin keys.
     */
    int skin;
    /**
     * Source of the latest button event, used to tell Cancel from Save.
     */
    Object source;
    /**
     * Shared settings; getProperty hands out this same instance, so values Save writes are seen by
     * its holders without reloading.
     */
    Properties prop = new Properties();
    JButton save = new JButton("Save");
    JButton cancel = new JButton("Cancel");
    /**
     * Check boxes for Show SQL, Spool Header and Multiple Skin, saved as the strings true and
     * false.
     */
    JCheckBox showSql = new JCheckBox();
    JCheckBox spoolHeader = new JCheckBox();
    JCheckBox multipleSkin = new JCheckBox();
    /**
     * Free-text settings; each is saved when non-blank and its key removed when blank.
     */
    JTextField selectLimit = new JTextField();
    JTextField dateFormat = new JTextField();
    JTextField sqlFontSize = new JTextField();
    JTextField tableFontSize = new JTextField();
    JTextField columnWidth = new JTextField();
    JTextField recordFontSize = new JTextField();
    JTextField smtpServer = new JTextField();
    JTextField yourEmail = new JTextField();
    JTextField recipientEmail = new JTextField();
    JTextField sqlDelimiter = new JTextField();
    JTextField columnDelimiter = new JTextField();
    /**
     * Combo lists for colors, font faces and styles; they are filled in the constructor and not
     * editable, so only listed values can be chosen.
     */
    JComboBox sqlBackgroundColor = new JComboBox();
    JComboBox sqlFontColor = new JComboBox();
    JComboBox sqlFontFace = new JComboBox();
    JComboBox sqlFontStyle = new JComboBox();
    JComboBox tableBackgroundColor = new JComboBox();
    JComboBox tableFontColor = new JComboBox();
    JComboBox tableFontFace = new JComboBox();
    JComboBox tableFontStyle = new JComboBox();
    JComboBox headerFontColor = new JComboBox();
    JComboBox recordFontColor = new JComboBox();
    JComboBox recordFontFace = new JComboBox();

    public Option(final JFrame frame) {
        super(frame, "Options", true);
        try {
            // Set before loading, so a mail.smtp.localhost entry in option.ini overrides it.
            Option.this.prop.setProperty("mail.smtp.localhost", "localhost");
            try (final FileInputStream fileInputStream = new FileInputStream("option.ini")) {
                Option.this.prop.load(fileInputStream);
            }
        } catch (Exception ex) {
        }
        // Every font family installed on this machine is offered for the SQL, table and record
        // faces.
        final String[] availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < colors.length; ++i) {
            Option.this.sqlBackgroundColor.addItem(colors[i]);
            Option.this.sqlFontColor.addItem(colors[i]);
            Option.this.tableBackgroundColor.addItem(colors[i]);
            Option.this.tableFontColor.addItem(colors[i]);
            Option.this.headerFontColor.addItem(colors[i]);
            Option.this.recordFontColor.addItem(colors[i]);
        }
        for (int j = 0; j < availableFontFamilyNames.length; ++j) {
            Option.this.sqlFontFace.addItem(availableFontFamilyNames[j]);
            Option.this.tableFontFace.addItem(availableFontFamilyNames[j]);
            Option.this.recordFontFace.addItem(availableFontFamilyNames[j]);
        }
        for (int k = 0; k < styles.length; ++k) {
            Option.this.sqlFontStyle.addItem(styles[k]);
            Option.this.tableFontStyle.addItem(styles[k]);
        }
        // The four 15-row grids pair up row by row: each label in panel2 sits beside the control
        // at the same index in panel3, and panel4 beside panel5, so adding a setting means adding
        // to both grids of a pair and raising the row count.
        final JPanel panel2 = new JPanel(new GridLayout(15, 1));
        final JPanel panel3 = new JPanel(new GridLayout(15, 1));
        final JPanel panel4 = new JPanel(new GridLayout(15, 1));
        final JPanel panel5 = new JPanel(new GridLayout(15, 1));
        final JPanel panel6 = new JPanel(new BorderLayout());
        final JPanel panel7 = new JPanel(new BorderLayout());
        // The two label-and-control halves sit side by side with a 20-pixel gap.
        final JPanel panel8 = new JPanel(new GridLayout(1, 2, 20, 0));
        final JPanel panel9 = new JPanel();
        // Empty labels stand opposite the section headings in the control column so the rows stay
        // aligned.
        panel2.add(new JLabel());
        panel2.add(new JLabel(" Select Limit"));
        panel2.add(new JLabel(" Date Format"));
        panel2.add(new JLabel());
        panel2.add(new JLabel(" SQL Background Color"));
        panel2.add(new JLabel(" SQL Font Color"));
        panel2.add(new JLabel(" SQL Font Face"));
        panel2.add(new JLabel(" SQL Font Style"));
        panel2.add(new JLabel(" SQL Font Size"));
        panel2.add(new JLabel(" Table Background Color "));
        panel2.add(new JLabel(" Table Font Color"));
        panel2.add(new JLabel(" Table Font Face"));
        panel2.add(new JLabel(" Table Font Style"));
        panel2.add(new JLabel(" Table Font Size"));
        panel2.add(new JLabel(" Column Width"));
        // Section headings take a whole row in the control column.
        panel3.add(new JLabel("## RESULT ##"));
        panel3.add(Option.this.selectLimit);
        panel3.add(Option.this.dateFormat);
        panel3.add(new JLabel("## LOOK & FEEL ##"));
        panel3.add(Option.this.sqlBackgroundColor);
        panel3.add(Option.this.sqlFontColor);
        panel3.add(Option.this.sqlFontFace);
        panel3.add(Option.this.sqlFontStyle);
        panel3.add(Option.this.sqlFontSize);
        panel3.add(Option.this.tableBackgroundColor);
        panel3.add(Option.this.tableFontColor);
        panel3.add(Option.this.tableFontFace);
        panel3.add(Option.this.tableFontStyle);
        panel3.add(Option.this.tableFontSize);
        panel3.add(Option.this.columnWidth);
        panel4.add(new JLabel());
        panel4.add(new JLabel("Header Font Color "));
        panel4.add(new JLabel("Record Font Color"));
        panel4.add(new JLabel("Record Font Face"));
        panel4.add(new JLabel("Record Font Size"));
        panel4.add(new JLabel("Show SQL"));
        panel4.add(new JLabel());
        panel4.add(new JLabel("SMTP Server"));
        panel4.add(new JLabel("Your Email"));
        panel4.add(new JLabel("Recipient Email"));
        panel4.add(new JLabel());
        panel4.add(new JLabel("SQL Delimiter"));
        panel4.add(new JLabel("Column Delimiter"));
        panel4.add(new JLabel("Spool Header"));
        panel4.add(new JLabel(" Multiple Skin"));
        panel5.add(new JLabel("## HTML ##"));
        panel5.add(Option.this.headerFontColor);
        panel5.add(Option.this.recordFontColor);
        panel5.add(Option.this.recordFontFace);
        panel5.add(Option.this.recordFontSize);
        panel5.add(Option.this.showSql);
        panel5.add(new JLabel("## SEND EMAIL ##"));
        panel5.add(Option.this.smtpServer);
        panel5.add(Option.this.yourEmail);
        panel5.add(Option.this.recipientEmail);
        panel5.add(new JLabel("## GENERAL ##"));
        panel5.add(Option.this.sqlDelimiter);
        panel5.add(Option.this.columnDelimiter);
        panel5.add(Option.this.spoolHeader);
        panel5.add(Option.this.multipleSkin);
        panel6.add(panel2, BorderLayout.WEST);
        panel6.add(panel3, BorderLayout.CENTER);
        panel7.add(panel4, BorderLayout.WEST);
        panel7.add(panel5, BorderLayout.CENTER);
        panel8.add(panel6);
        panel8.add(panel7);
        panel9.add(Option.this.save);
        panel9.add(Option.this.cancel);
        // Both buttons call actionPerformed, which treats any source other than Cancel as Save.
        Option.this.save.addActionListener(this);
        Option.this.cancel.addActionListener(this);
        this.setResizable(false);
        this.setLayout(new BorderLayout());
        this.add(panel8, BorderLayout.CENTER);
        this.add(panel9, BorderLayout.SOUTH);
        this.pack();
        this.setLocationRelativeTo(null);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        Option.this.source = actionEvent.getSource();
        // Cancel hides the form without touching the properties; the next show reloads the
        // controls from them.
        if (Option.this.source == Option.this.cancel) {
            this.setVisible(false);
        } else {
            // Per-skin keys use the current skin only when Multiple Skin is checked, else 0; with
            // skin 2 and the box checked the SQL background goes to sql.background.color.2, and
            // unchecked to sql.background.color.0.
            final int n = Option.this.multipleSkin.isSelected() ? Option.this.skin : 0;
            // show reads these three back case-insensitively against TRUE.
            Option.this.prop.setProperty("show.sql", Option.this.showSql.isSelected() ? "true" : "false");
            Option.this.prop.setProperty("spool.header", Option.this.spoolHeader.isSelected() ? "true" : "false");
            Option.this.prop.setProperty("multiple.skin", Option.this.multipleSkin.isSelected() ? "true" : "false");
            Option.this.prop.setProperty("sql.background.color." + n, Option.this.sqlBackgroundColor.getSelectedItem().toString());
            Option.this.prop.setProperty("sql.font.color." + n, Option.this.sqlFontColor.getSelectedItem().toString());
            Option.this.prop.setProperty("sql.font.face." + n, Option.this.sqlFontFace.getSelectedItem().toString());
            // Font styles are saved as the names Normal, Bold or Italic, not as numbers.
            Option.this.prop.setProperty("sql.font.style." + n, Option.this.sqlFontStyle.getSelectedItem().toString());
            Option.this.prop.setProperty("table.background.color." + n, Option.this.tableBackgroundColor.getSelectedItem().toString());
            Option.this.prop.setProperty("table.font.color." + n, Option.this.tableFontColor.getSelectedItem().toString());
            Option.this.prop.setProperty("table.font.face." + n, Option.this.tableFontFace.getSelectedItem().toString());
            Option.this.prop.setProperty("table.font.style." + n, Option.this.tableFontStyle.getSelectedItem().toString());
            // Header and record settings are shared by all skins and have no suffix.
            Option.this.prop.setProperty("header.font.color", Option.this.headerFontColor.getSelectedItem().toString());
            Option.this.prop.setProperty("record.font.color", Option.this.recordFontColor.getSelectedItem().toString());
            Option.this.prop.setProperty("record.font.face", Option.this.recordFontFace.getSelectedItem().toString());
            // Each text setting is saved untrimmed when it has any non-blank text and removed when
            // blank, so the next show falls back to its default; a blank Column Width shows 150
            // again. Values are stored as typed, without checking for numbers.
            if (Option.this.selectLimit.getText().trim().length() > 0) {
                Option.this.prop.setProperty("select.limit", Option.this.selectLimit.getText());
            } else {
                Option.this.prop.remove("select.limit");
            }
            if (Option.this.dateFormat.getText().trim().length() > 0) {
                Option.this.prop.setProperty("date.format", Option.this.dateFormat.getText());
            } else {
                Option.this.prop.remove("date.format");
            }
            if (Option.this.sqlFontSize.getText().trim().length() > 0) {
                // The SQL and table sizes and the column width take the skin suffix, while the
                // record size below does not.
                Option.this.prop.setProperty("sql.font.size." + n, Option.this.sqlFontSize.getText());
            } else {
                Option.this.prop.remove("sql.font.size." + n);
            }
            if (Option.this.tableFontSize.getText().trim().length() > 0) {
                Option.this.prop.setProperty("table.font.size." + n, Option.this.tableFontSize.getText());
            } else {
                Option.this.prop.remove("table.font.size." + n);
            }
            if (Option.this.columnWidth.getText().trim().length() > 0) {
                Option.this.prop.setProperty("column.width." + n, Option.this.columnWidth.getText());
            } else {
                Option.this.prop.remove("column.width." + n);
            }
            if (Option.this.recordFontSize.getText().trim().length() > 0) {
                Option.this.prop.setProperty("record.font.size", Option.this.recordFontSize.getText());
            } else {
                Option.this.prop.remove("record.font.size");
            }
            if (Option.this.smtpServer.getText().trim().length() > 0) {
                // mail.smtp.host is the JavaMail key for the SMTP server, so clearing this field
                // leaves the session with no host set here.
                Option.this.prop.setProperty("mail.smtp.host", Option.this.smtpServer.getText());
            } else {
                Option.this.prop.remove("mail.smtp.host");
            }
            if (Option.this.yourEmail.getText().trim().length() > 0) {
                Option.this.prop.setProperty("your.email", Option.this.yourEmail.getText());
            } else {
                Option.this.prop.remove("your.email");
            }
            if (Option.this.recipientEmail.getText().trim().length() > 0) {
                Option.this.prop.setProperty("recipient.email", Option.this.recipientEmail.getText());
            } else {
                Option.this.prop.remove("recipient.email");
            }
            if (Option.this.sqlDelimiter.getText().trim().length() > 0) {
                Option.this.prop.setProperty("sql.delimiter", Option.this.sqlDelimiter.getText());
            } else {
                Option.this.prop.remove("sql.delimiter");
            }
            if (Option.this.columnDelimiter.getText().trim().length() > 0) {
                Option.this.prop.setProperty("column.delimiter", Option.this.columnDelimiter.getText());
            } else {
                Option.this.prop.remove("column.delimiter");
            }
            // The file is rewritten in full from the properties, which also hold keys this form
            // does not edit, such as mail.smtp.localhost and other skins' entries.
            try (final FileOutputStream fileOutputStream = new FileOutputStream("option.ini")) {
                Option.this.prop.store(fileOutputStream, null);
            } catch (Exception ex) {
                // A write failure is reported, but the dialog still closes and the in-memory
                // properties keep the new values.
                SqlLite.alert(ex + "");
            }
            this.setVisible(false);
        }
    }

    /**
     * Returns the live Properties object, so its holders see later saves.
     */
    public Properties getProperty() {
        return Option.this.prop;
    }

    /**
     * Opens the form for the given skin after reloading every control from the properties, so
     * edits dropped by Cancel are replaced.
     */
    public void show(final int skin) {
        this.skin = skin;
        Option.this.showSql.setSelected(Option.this.prop.getProperty("show.sql", "FALSE").equalsIgnoreCase("TRUE"));
        Option.this.spoolHeader.setSelected(Option.this.prop.getProperty("spool.header", "FALSE").equalsIgnoreCase("TRUE"));
        Option.this.multipleSkin.setSelected(Option.this.prop.getProperty("multiple.skin", "FALSE").equalsIgnoreCase("TRUE"));
        // The Multiple Skin value read just above decides the suffix, so the per-skin controls
        // show that skin's values or skin 0's.
        final int n = Option.this.multipleSkin.isSelected() ? this.skin : 0;
        // These combos are not editable, so a stored value missing from the list, such as a font
        // not installed here, leaves the previous selection in place.
        Option.this.sqlBackgroundColor.setSelectedItem(Option.this.prop.getProperty("sql.background.color." + n, "LightYellow"));
        Option.this.sqlFontColor.setSelectedItem(Option.this.prop.getProperty("sql.font.color." + n, "Black"));
        Option.this.sqlFontFace.setSelectedItem(Option.this.prop.getProperty("sql.font.face." + n, "Monospaced"));
        Option.this.sqlFontStyle.setSelectedItem(Option.this.prop.getProperty("sql.font.style." + n, "Normal"));
        Option.this.tableBackgroundColor.setSelectedItem(Option.this.prop.getProperty("table.background.color." + n, "Black"));
        Option.this.tableFontColor.setSelectedItem(Option.this.prop.getProperty("table.font.color." + n, "Green"));
        Option.this.tableFontFace.setSelectedItem(Option.this.prop.getProperty("table.font.face." + n, "Monospaced"));
        Option.this.tableFontStyle.setSelectedItem(Option.this.prop.getProperty("table.font.style." + n, "Normal"));
        Option.this.headerFontColor.setSelectedItem(Option.this.prop.getProperty("header.font.color", "Black"));
        Option.this.recordFontColor.setSelectedItem(Option.this.prop.getProperty("record.font.color", "Black"));
        Option.this.recordFontFace.setSelectedItem(Option.this.prop.getProperty("record.font.face", "Courier New"));
        // Select limit, SMTP server, both addresses and the column delimiter have no default and
        // show empty when absent.
        Option.this.selectLimit.setText(Option.this.prop.getProperty("select.limit"));
        Option.this.dateFormat.setText(Option.this.prop.getProperty("date.format", "dd-MMM-yyyy HH:mm:ss"));
        Option.this.sqlFontSize.setText(Option.this.prop.getProperty("sql.font.size." + n, "12"));
        Option.this.tableFontSize.setText(Option.this.prop.getProperty("table.font.size." + n, "12"));
        Option.this.columnWidth.setText(Option.this.prop.getProperty("column.width." + n, "150"));
        // Record font size defaults to text with a unit, 10pt, while the SQL and table sizes
        // default to the plain number 12.
        Option.this.recordFontSize.setText(Option.this.prop.getProperty("record.font.size", "10pt"));
        Option.this.smtpServer.setText(Option.this.prop.getProperty("mail.smtp.host"));
        Option.this.yourEmail.setText(Option.this.prop.getProperty("your.email"));
        Option.this.recipientEmail.setText(Option.this.prop.getProperty("recipient.email"));
        Option.this.sqlDelimiter.setText(Option.this.prop.getProperty("sql.delimiter", ";"));
        Option.this.columnDelimiter.setText(Option.this.prop.getProperty("column.delimiter"));
        // Blocks here because the dialog is modal; the caller resumes after Save or Cancel.
        this.setVisible(true);
    }
}
