/*
 * Collects a username, password and named database, then opens a JDBC connection to that database.
 * The constructor reads db.ini into a name-to-URL map and fills the database list, but does not
 * show the dialog. connect calls prompt, which shows the modal dialog and blocks until OK or
 * Cancel hides it. OK, or Enter on the OK button, stores the entries through the setters, and
 * Cancel sets the cancel flag. connect then loads a driver class picked from the URL prefix and
 * asks DriverManager for the connection.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class Login extends JDialog implements ActionListener, KeyListener {

    JDialog dialog;
    JComboBox databaseBox = new JComboBox();
    /**
     * Maps each database name from db.ini to the rest of its line, the JDBC URL given to
     * DriverManager.
     */
    HashMap map = new HashMap();
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JTextField userField = new JTextField(15);
    JPasswordField passwordField = new JPasswordField();
    /**
     * Set by Cancel and cleared by prompt, so it reflects only the latest showing.
     */
    private boolean cancel;
    private String usr = "";
    private String pwd = "";
    private String sid = "";

    public Login(final JFrame frame, final String[] args) {
        super(frame, "Login - SQL*Lite", true);
        try {
            // With exactly one argument the file is read from that directory, so args {"conf"}
            // reads conf/db.ini; otherwise db.ini is read from the working directory.
            final BufferedReader bufferedReader = new BufferedReader(new FileReader((args.length == 1 ? (args[0] + "/") : "") + "db.ini"));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                if (s.trim().length() > 0 && !s.trim().startsWith("#")) {
                    // The first whitespace-separated word is the database name and the trimmed
                    // rest is the URL, so "dev jdbc:h2:~/test" maps dev to "jdbc:h2:~/test". A
                    // repeated name adds a second list entry while the map keeps the last URL.
                    final String token = new StringTokenizer(s).nextToken();
                    this.map.put(token, s.trim().substring(token.length()).trim());
                    this.databaseBox.addItem(token);
                }
            }
            bufferedReader.close();
            this.okButton.addActionListener(this);
            this.cancelButton.addActionListener(this);
            // Key listeners let Enter on a focused button act like a click; see keyTyped.
            this.okButton.addKeyListener(this);
            this.cancelButton.addKeyListener(this);
            final JPanel panel = new JPanel(new GridLayout(3, 1));
            final JPanel panel2 = new JPanel(new GridLayout(3, 1));
            final JPanel panel3 = new JPanel(new BorderLayout());
            final JPanel panel4 = new JPanel();
            panel.add(new JLabel(" Username"), BorderLayout.WEST);
            panel.add(new JLabel(" Password "), BorderLayout.WEST);
            panel.add(new JLabel(" Database"), BorderLayout.WEST);
            panel2.add(this.userField);
            panel2.add(this.passwordField);
            panel2.add(this.databaseBox);
            panel3.add(panel, BorderLayout.WEST);
            panel3.add(panel2, BorderLayout.CENTER);
            panel4.add(this.okButton);
            panel4.add(this.cancelButton);
            // The window's close button does nothing; only OK or Cancel end the dialog.
            this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            this.setResizable(false);
            this.setLayout(new BorderLayout());
            this.add(panel3, BorderLayout.CENTER);
            this.add(panel4, BorderLayout.SOUTH);
            this.pack();
            this.setLocationRelativeTo(null);
        } catch (IOException cause) {
            // Any read failure ends the program with status 1, since no database can be chosen
            // without the file.
            SqlLite.alert("File not found: db.ini");
            System.exit(1);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // OK stores the trimmed username, the password and the chosen name before hiding, which
        // lets the blocked prompt call return to connect.
        if (actionEvent.getSource() == this.okButton) {
            this.setUsr(this.userField.getText().trim());
            this.setPwd(this.passwordField.getPassword());
            this.setSid(this.databaseBox.getSelectedItem().toString());
            this.setVisible(false);
        } else if (actionEvent.getSource() == this.cancelButton) {
            this.setCancel(true);
            this.setVisible(false);
        }
    }

    @Override
    public void keyTyped(final KeyEvent keyEvent) {
        final char keyChar = keyEvent.getKeyChar();
        if (keyEvent.getSource() == this.okButton && (keyChar == '\r' || keyChar == '\n')) {
            this.setUsr(this.userField.getText().trim());
            this.setPwd(this.passwordField.getPassword());
            this.setSid(this.databaseBox.getSelectedItem().toString());
            this.setVisible(false);
        } else if (keyChar == '\r' || keyChar == '\n') {
            this.setCancel(true);
            this.setVisible(false);
        }
    }

    @Override
    public void keyPressed(final KeyEvent keyEvent) {
    }

    @Override
    public void keyReleased(final KeyEvent keyEvent) {
    }

    /**
     * Returns the new connection, or the one passed in when the user cancels while a connection
     * already exists; cancelling with none ends the program with status 0.
     */
    public Connection connect(Connection connection) {
        try {
            this.prompt();
            if (this.isCancel() && connection == null) {
                System.exit(0);
            }
            if (!this.isCancel()) {
                final String s = (String) this.map.get(this.getSid());
                // The driver is chosen by a case-insensitive URL prefix, so "jdbc:H2:mem:x" loads
                // org.h2.Driver; loading the class lets DriverManager find it for the URL.
                if (s.toUpperCase().startsWith("JDBC:DERBY:")) {
                    Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
                } else if (s.toUpperCase().startsWith("JDBC:SQLITE:")) {
                    Class.forName("org.sqlite.JDBC");
                } else if (s.toUpperCase().startsWith("JDBC:H2:")) {
                    Class.forName("org.h2.Driver");
                } else if (s.toUpperCase().startsWith("JDBC:HSQLDB:")) {
                    Class.forName("org.hsqldb.jdbcDriver");
                } else if (s.toUpperCase().startsWith("JDBC:MCKOI:")) {
                    Class.forName("com.mckoi.JDBCDriver").newInstance();
                } else if (s.toUpperCase().startsWith("JDBC:MYSQL:")) {
                    Class.forName("org.gjt.mm.mysql.Driver").newInstance();
                } else if (s.toUpperCase().startsWith("JDBC:ORACLE:")) {
                    Class.forName("oracle.jdbc.OracleDriver");
                } else if (s.toUpperCase().startsWith("JDBC:MICROSOFT:")) {
                    Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
                } else {
                    // Any other prefix except jdbc:odbc: is thrown as unsupported and, through the
                    // general catch below, ends the program.
                    if (!s.toUpperCase().startsWith("JDBC:ODBC:")) {
                        throw new Exception(s + " not suppported.");
                    }
                    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                }
                connection = DriverManager.getConnection(s, this.getUsr(), this.getPwd());
            }
        } catch (SQLException ex) {
            // A failed connection, such as a wrong password, is reported and the user is prompted
            // again; the call returns whatever that retry yields.
            SqlLite.alert(ex.getMessage());
            connection = this.connect(connection);
        } catch (Exception e) {
            // Other failures, including a driver class that cannot be loaded, end the program with
            // status 1.
            SqlLite.alert(e + "");
            System.exit(1);
        }
        return connection;
    }

    /**
     * Clears the cancel flag and the password and selects the last username so typing replaces it,
     * then blocks on the modal dialog.
     */
    public void prompt() {
        this.setCancel(false);
        this.userField.selectAll();
        this.passwordField.setText("");
        this.passwordField.setCaretPosition(0);
        this.setVisible(true);
    }

    public void setCancel(final boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return this.cancel;
    }

    public String getUsr() {
        return this.usr;
    }

    public String getPwd() {
        return this.pwd;
    }

    public String getSid() {
        return this.sid;
    }

    public void setUsr(final String usr) {
        this.usr = usr;
    }

    /**
     * Turns the field's char array into a String for DriverManager.getConnection.
     */
    public void setPwd(final char[] password) {
        this.pwd = String.valueOf(password);
    }

    public void setSid(final String sid) {
        this.sid = sid;
    }
}
