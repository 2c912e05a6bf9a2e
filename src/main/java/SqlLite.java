/*
 * A Swing SQL client window. A login supplies the JDBC connection. The text area's statements are
 * split on a configurable delimiter, any & parameters are filled in through Param, and each
 * statement runs in turn. A query's rows go into the table and into an HTML copy kept for Email,
 * and Spool writes the table's model to a delimited file. Settings are read from Option afresh on
 * every click and each restyle, keyed by the skin index, which is the position of the chosen
 * database in the login's list.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public final class SqlLite extends JFrame implements ActionListener {

    Login login;
    Option option;
    Connection connection;
    /**
     * Index of the database chosen in the login's databaseBox; look uses it as the suffix of every
     * style key when multiple.skin is true.
     */
    int skin;
    // The last query's result as HTML, the body that Email sends.
    String html = "";
    JTextArea sqlArea = new JTextArea(10, 80);
    JTable table = new JTable();
    JTextField resultField = new JTextField();
    JButton executeButton = new JButton("Execute");
    JButton connectButton = new JButton("Connect");
    JButton optionButton = new JButton("Options");
    JButton emailButton = new JButton("Email");
    JButton spoolButton = new JButton("Spool");

    public static void main(String[] args) {
        // The arguments pass straight to Login; the constructor builds and shows the whole window.
        new SqlLite(args);
    }

    public static void alert(String message) {
        // A null parent centres the message box on the screen and ties it to no window.
        JOptionPane.showMessageDialog(null, message);
    }

    SqlLite(String[] args) {
        super("SQL*Lite");
        login = new Login(this, args);
        option = new Option(this);
        // The connection is made before any of the window is built, and skin is read only after
        // it, so the database chosen at the first login sets the starting style.
        connection = login.connect(null);
        skin = login.databaseBox.getSelectedIndex();

        resultField.setEditable(false);
        // Columns keep the widths look gives them, and the table scrolls sideways instead of
        // squeezing them into the viewport.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setFillsViewportHeight(true);
        JPanel panel = new JPanel(new BorderLayout());
        JPanel buttonPanel = new JPanel();
        JButton[] buttons = {executeButton, connectButton, optionButton, emailButton, spoolButton};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(this);
            buttonPanel.add(buttons[i]);
        }
        panel.add(buttonPanel, BorderLayout.CENTER);
        panel.add(resultField, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(new JScrollPane(sqlArea), BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(panel, BorderLayout.SOUTH);
        // Styles are applied before pack so the preferred sizes reflect the chosen fonts.
        look();
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Options are read on each click, so settings saved through the Options dialog take effect
        // on the next action without a restart.
        Properties prop = option.getProperty();
        if (event.getSource() == executeButton) {
            // Pattern.quote makes the delimiter literal, so a dot or a pipe is not read as a
            // regex; split drops trailing empty pieces, so "a;b;" gives two statements.
            String[] statements = sqlArea.getText().split(Pattern.quote(prop.getProperty("sql.delimiter", ";")));
            try {
                for (int i = 0; i < statements.length; i++) {
                    String sql = statements[i];
                    // Parameters are filled one statement at a time, just before it runs, so each
                    // statement gets its own prompt.
                    if (Param.countChar(sql, '&') > 0) {
                        sql = new Param(this, sql).getNewStm();
                    }
                    // Blank pieces, such as the one between the two delimiters of "a;;b", are
                    // skipped, as is a statement whose Param result is blank.
                    if (sql.trim().length() > 0) {
                        execute(sql, prop);
                    }
                }
            } catch (Exception e) {
                alert(e.getMessage());
            }
        } else if (event.getSource() == connectButton) {
            // The current connection is handed to the new login; on cancel the skin and style stay
            // as they were.
            connection = login.connect(connection);
            if (!login.isCancel()) {
                skin = login.databaseBox.getSelectedIndex();
                look();
            }
        } else if (event.getSource() == optionButton) {
            // look runs after show returns, so saved settings restyle the window at once.
            option.show(skin);
            look();
        } else if (event.getSource() == emailButton) {
            // Email gets the HTML of the last query, which is empty before any query, and the
            // status field to report on.
            new Email(this, prop, html, resultField);
        } else if (event.getSource() == spoolButton) {
            JTextField fileField = new JTextField(30);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(new JLabel(" File "), BorderLayout.WEST);
            panel.add(fileField, BorderLayout.CENTER);
            // The file name is read only when the dialog is confirmed; cancelling writes no file.
            if (new XDialog(this, panel, "Spool", "Spool").ok()) {
                try {
                    spool(fileField.getText(), prop);
                } catch (Exception e) {
                    alert(e.getMessage());
                }
            }
        }
    }

    /**
     * A query fills the table and the HTML result; any other statement reports its update count.
     */
    void execute(String sql, Properties prop) throws Exception {
        Statement statement = connection.createStatement();
        // select.limit caps the rows the driver returns, so the count below reports at most that
        // many; a non-numeric value throws and stops the batch.
        if (prop.getProperty("select.limit") != null) {
            statement.setMaxRows(Integer.parseInt(prop.getProperty("select.limit").trim()));
        }
        if (statement.execute(sql)) {
            ResultSet resultSet = statement.getResultSet();
            // A new format per query follows the current date.format; java.sql.Date and Timestamp
            // extend java.util.Date, so both become text in that pattern, while null stays null.
            SimpleDateFormat format = new SimpleDateFormat(prop.getProperty("date.format", "dd-MMM-yyyy HH:mm:ss"));
            Vector columns = new Vector();
            Vector rows = new Vector();
            StringBuffer buffer = new StringBuffer("<table border=\"1\"><tr style=\"color:" + prop.getProperty("header.font.color", "Black") + "\">");
            // Column labels honour aliases such as "as seven" and head both the table and the
            // HTML.
            for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                columns.add(resultSet.getMetaData().getColumnLabel(i));
                buffer.append("<th>" + columns.lastElement() + "</th>");
            }
            buffer.append("</tr>");
            // One style string serves every row.
            String style = "color:" + prop.getProperty("record.font.color", "Black") + ";font-family:" + prop.getProperty("record.font.face", "Courier New") + ";font-size:" + prop.getProperty("record.font.size", "10pt");
            while (resultSet.next()) {
                Vector row = new Vector();
                buffer.append("<tr style=\"" + style + "\">");
                for (int i = 1; i <= columns.size(); i++) {
                    Object value = resultSet.getObject(i);
                    row.add(value instanceof java.util.Date ? format.format(value) : value);
                    // The HTML cell holds the same value as the table cell, formatted dates
                    // included; a null prints as the word null.
                    buffer.append("<td>" + row.lastElement() + "</td>");
                }
                buffer.append("</tr>");
                rows.add(row);
            }
            // With show.sql true, the HTML begins with the statement text and a paragraph break
            // before the table.
            html = (prop.getProperty("show.sql", "FALSE").equalsIgnoreCase("TRUE") ? sql + "<p>" : "") + buffer + "</table>";
            // A new model rebuilds the table's columns and drops their widths, so look runs again
            // to reapply them.
            table.setModel(new DefaultTableModel(rows, columns));
            look();
            resultField.setText(rows.size() + " rows selected.");
        } else {
            // Only the last statement's message remains, because each one overwrites the field.
            resultField.setText(statement.getUpdateCount() + " rows processed.");
        }
        statement.close();
    }

    /**
     * Writes the table's rows joined by the column delimiter, after a line of the column names when
     * spool.header is true.
     */
    void spool(String file, Properties prop) throws Exception {
        TableModel model = table.getModel();
        String delimiter = prop.getProperty("column.delimiter", "\t");
        // FileWriter replaces any existing file of that name.
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        // Starting at -1 adds one pass for the header. With spool.header true, columns A and B and
        // delimiter ",", the lines are A,B then 1,x then 2,y.
        for (int r = prop.getProperty("spool.header", "FALSE").equalsIgnoreCase("TRUE") ? -1 : 0; r < model.getRowCount(); r++) {
            for (int c = 0; c < model.getColumnCount(); c++) {
                // Values are those the table holds, so dates are already text in date.format.
                writer.print((c > 0 ? delimiter : "") + (r < 0 ? model.getColumnName(c) : model.getValueAt(r, c)));
            }
            writer.println();
        }
        writer.close();
        // The count leaves out the header line.
        resultField.setText(model.getRowCount() + " rows spooled.");
    }

    /**
     * Applies the settings of the skin n, the current one when multiple.skin is true, else 0, as
     * Option does; the defaults are those of Option.show.
     */
    void look() {
        Properties prop = option.getProperty();
        int n = prop.getProperty("multiple.skin", "FALSE").equalsIgnoreCase("TRUE") ? skin : 0;
        look(sqlArea, "sql", n, "LightYellow", "Black");
        look(table, "table", n, "Black", "Green");
        // Row height follows the new font so that larger sizes are not clipped.
        table.setRowHeight(table.getFontMetrics(table.getFont()).getHeight());
        for (int i = 0; i < table.getColumnCount(); i++) {
            // One width, column.width.n or else 150, applies to every column.
            table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(prop.getProperty("column.width." + n, "150").trim()));
        }
    }

    /**
     * Reads keys such as sql.background.color.1 and falls back to the given colours, Monospaced,
     * Normal and 12.
     */
    void look(JComponent component, String key, int n, String background, String foreground) {
        Properties prop = option.getProperty();
        component.setBackground(color(prop.getProperty(key + ".background.color." + n, background)));
        component.setForeground(color(prop.getProperty(key + ".font.color." + n, foreground)));
        // The position of the style name in Option.styles is passed as the Font style, so that
        // list must follow Font's values: 0 plain, 1 bold, 2 italic, 3 both.
        component.setFont(new Font(prop.getProperty(key + ".font.face." + n, "Monospaced"),
                Arrays.asList(Option.styles).indexOf(prop.getProperty(key + ".font.style." + n, "Normal")),
                Integer.parseInt(prop.getProperty(key + ".font.size." + n, "12").trim())));
    }

    /**
     * Maps a colour name to a Color by its position in Option.colors, so the two arrays must keep
     * the same order and length.
     */
    static Color color(String name) {
        // In the order of Option.colors.
        Color[] colors = {Color.black, Color.blue, Color.cyan, Color.gray, Color.green, new Color(224, 255, 255), Color.lightGray,
            new Color(255, 255, 224), Color.magenta, Color.orange, Color.pink, Color.red, Color.white, Color.yellow};
        return colors[Arrays.asList(Option.colors).indexOf(name)];
    }
}
