/*
 * End-to-end tests drive the real windows from the test thread. The program runs on a thread of
 * its own, while helpers click buttons through the Swing event queue and poll for the next window
 * by exact class. Each test gets fresh H2 file databases under a temporary directory and starts
 * with no option.ini, so saved settings and tables never carry over between tests. Modal dialogs,
 * alert boxes included, are answered by setting their fields and clicking their buttons. Results
 * are checked on the frame's table and status field, on written files and on a local SMTP server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Date;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Each test starts the program through SqlLite.main with a db.ini that names two H2 databases,
 * and works its dialogs as a user would. option.ini lives in the working directory, target/work.
 */
class SqlLiteTest {

    @TempDir
    Path dir;

    @BeforeEach
    void writeDbIni() throws Exception {
        Files.deleteIfExists(Paths.get("option.ini"));
        // db.ini goes in the temporary directory that start passes as the program argument; each
        // entry pairs a name with a URL, with any number of spaces between.
        Files.write(dir.resolve("db.ini"), ("# two databases\nfirst  " + url("first") + "\nsecond " + url("second") + "\n").getBytes());
    }

    @AfterEach
    void closeWindows() throws Exception {
        // Disposing on the event thread closes the frame and any dialog left open, so the next
        // test's showing finds only its own windows.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        Files.deleteIfExists(Paths.get("option.ini"));
    }

    String url(String name) {
        // An H2 file database inside the temporary directory, created empty on first connect.
        return "jdbc:h2:" + dir.resolve(name);
    }

    @Test
    void loginAsksAgainAfterAWrongPassword() throws Exception {
        // Connecting first creates the database with user sa and password pw, so the wrong
        // password is then rejected.
        DriverManager.getConnection(url("first"), "sa", "pw").close();
        start();
        login("wrong", 0);
        assertTrue(alert().startsWith("Wrong user name or password"));
        login("pw", 0);
        // The second try on the same Login succeeds, and the frame opens with a live connection.
        assertTrue(showing(SqlLite.class).connection.isValid(1));
    }

    @Test
    void executeRunsEachStatementAndFillsParameters() throws Exception {
        SqlLite sqlLite = open(0);
        execute(sqlLite, "create table t(id int, name varchar(9), d date);\ninsert into t values (1, 'Ann', null);\n"
                + "insert into t values (2, 'Bob', date '2024-03-05');");
        // Only the last insert's count shows.
        assertEquals("1 rows processed.", sqlLite.resultField.getText());

        execute(sqlLite, "select * from t where id >= &low and name like '&name%'");
        Param param = showing(Param.class);
        // The labels sit in the first panel inside the content pane's first component, one per
        // parameter, in the order the parameters appear.
        Component[] labels = ((Container) ((Container) param.getContentPane().getComponent(0)).getComponent(0)).getComponents();
        assertEquals(" low ", ((JLabel) labels[0]).getText());
        assertEquals(" name ", ((JLabel) labels[1]).getText());
        param.fields[0].setText("1");
        // The &name inside the quotes is replaced too, giving like 'B%'.
        param.fields[1].setText("B");
        click(param.okButton);
        assertEquals("1 rows selected.", sqlLite.resultField.getText());
        assertEquals("Bob", sqlLite.table.getValueAt(0, 1));
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(Date.valueOf("2024-03-05")), sqlLite.table.getValueAt(0, 2));

        // The " & " literal comes back unchanged, and the & inside the value R&D is not treated as
        // a parameter.
        execute(sqlLite, "select name || ' & ' || '&tag' from t where id = &id");
        param = showing(Param.class);
        param.fields[0].setText("R&D");
        param.fields[1].setText("2");
        click(param.okButton);
        assertEquals("Bob & R&D", sqlLite.table.getValueAt(0, 0));

        execute(sqlLite, "delete from t where id = &id");
        // Cancelling the prompt leaves the delete unrun.
        click(showing(Param.class).cancelButton);
        // The failing select stops the batch before the delete, so both rows remain.
        execute(sqlLite, "select * from missing; delete from t");
        assertTrue(alert().startsWith("Table \"MISSING\" not found"));
        execute(sqlLite, "select * from t");
        assertEquals(2, sqlLite.table.getRowCount());
    }

    @Test
    void optionsAreSavedReloadedAndApplied() throws Exception {
        SqlLite sqlLite = open(1);
        execute(sqlLite, "create table t(id int); insert into t values (1); insert into t values (2)");
        click(sqlLite.optionButton);
        Option option = showing(Option.class);
        // With multiple skins on, settings saved while database 1 is chosen carry the suffix .1.
        option.multipleSkin.setSelected(true);
        option.sqlBackgroundColor.setSelectedItem("Pink");
        option.selectLimit.setText("1");
        // A blank date format is left out of option.ini, and the dialog shows the default again on
        // reopening.
        option.dateFormat.setText(" ");
        click(option.save);

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("option.ini")) {
            saved.load(in);
        }
        assertEquals("Pink", saved.getProperty("sql.background.color.1"));
        assertNull(saved.getProperty("sql.background.color.0"));
        assertFalse(saved.containsKey("date.format"));
        // Saving applies the new style to the frame at once.
        assertEquals(Color.pink, sqlLite.sqlArea.getBackground());
        execute(sqlLite, "select * from t");
        // A select.limit of 1 leaves one of the two rows.
        assertEquals(1, sqlLite.table.getRowCount());

        click(sqlLite.optionButton);
        assertEquals("Pink", option.sqlBackgroundColor.getSelectedItem());
        assertEquals("dd-MMM-yyyy HH:mm:ss", option.dateFormat.getText());
        click(option.cancel);
    }

    @Test
    void emailSendsTheLastResult() throws Exception {
        // ServerSetupTest.SMTP listens on port 3025, the port written to option.ini below.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        try {
            // option.ini is written before the frame opens, so the mail settings are in place
            // before the first Email click.
            Files.write(Paths.get("option.ini"), "mail.smtp.host=localhost\nmail.smtp.port=3025\nyour.email=me@example.org\n".getBytes());
            SqlLite sqlLite = open(0);
            execute(sqlLite, "select 7 as seven");
            click(sqlLite.emailButton);
            Email email = showing(Email.class);
            email.toField.setText("ann@example.org, bob@example.org");
            // An address that fails to parse raises an alert and keeps the dialog open.
            email.ccField.setText("bad@@x");
            email.noteArea.setText("Hi");
            click(email.sendButton);
            assertEquals("Domain contains illegal character", alert());
            assertTrue(email.isShowing());

            email.ccField.setText("cy@example.org");
            click(email.sendButton);
            assertEquals("Email sent.", sqlLite.resultField.getText());
            // GreenMail keeps one message per recipient, so two To addresses and one Cc make
            // three.
            assertTrue(greenMail.waitForIncomingEmail(5000, 3));
            MimeMessage message = greenMail.getReceivedMessages()[0];
            assertEquals("Query Result", message.getSubject());
            assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
            assertEquals("cy@example.org", message.getRecipients(Message.RecipientType.CC)[0].toString());
            // The note comes first, then a paragraph break, then the table; show.sql is off, so no
            // SQL text comes before the table.
            assertTrue(GreenMailUtil.getBody(message).startsWith("Hi<p><table"));
            assertTrue(GreenMailUtil.getBody(message).contains("<th>SEVEN</th>"));
        } finally {
            greenMail.stop();
        }
    }

    @Test
    void spoolWritesTheResultOrNothing() throws Exception {
        // A header line and commas are set before the frame opens.
        Files.write(Paths.get("option.ini"), "spool.header=true\ncolumn.delimiter=,\n".getBytes());
        SqlLite sqlLite = open(0);
        execute(sqlLite, "select 1 as a, 'x' as b union all select 2, 'y'");
        Path file = dir.resolve("out.csv");
        click(sqlLite.spoolButton);
        // The panel built by actionPerformed is the content pane's first component, and its file
        // field follows the label at index 1.
        XDialog dialog = showing(XDialog.class);
        ((JTextField) ((Container) dialog.getContentPane().getComponent(0)).getComponent(1)).setText(file.toString());
        click(dialog.okButton);
        // H2 reports unquoted aliases in upper case, hence A,B.
        assertEquals(Arrays.asList("A,B", "1,x", "2,y"), Files.readAllLines(file));
        assertEquals("2 rows spooled.", sqlLite.resultField.getText());

        Files.delete(file);
        click(sqlLite.spoolButton);
        dialog = showing(XDialog.class);
        ((JTextField) ((Container) dialog.getContentPane().getComponent(0)).getComponent(1)).setText(file.toString());
        // Cancel leaves the file unwritten.
        click(dialog.cancelButton);
        assertFalse(Files.exists(file));
    }

    void start() {
        // main runs on its own thread because the constructor waits in the login dialog, and the
        // test thread must stay free to fill it in.
        new Thread(() -> SqlLite.main(new String[] {dir.toString()})).start();
    }

    SqlLite open(int database) throws Exception {
        start();
        login("pw", database);
        // The frame appears only after a successful login.
        return showing(SqlLite.class);
    }

    static void login(String password, int database) throws Exception {
        Login login = showing(Login.class);
        login.userField.setText("sa");
        login.passwordField.setText(password);
        // The index picks the database, and with it the skin the frame uses.
        login.databaseBox.setSelectedIndex(database);
        click(login.okButton);
    }

    static void execute(SqlLite sqlLite, String sql) throws Exception {
        sqlLite.sqlArea.setText(sql);
        click(sqlLite.executeButton);
    }

    /** Returns when the click is handled or when the modal dialog that it opened shows. */
    static void click(AbstractButton button) throws Exception {
        // invokeLater is used rather than invokeAndWait because doClick may open a modal dialog
        // and not return until it closes; the empty task then runs after the click, or inside that
        // dialog's event loop once it shows.
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Closes the message box of SqlLite.alert and returns its message. */
    static String alert() throws Exception {
        // The exact-class match skips the program's own dialog classes; the option pane is the
        // first component of the dialog that showMessageDialog builds.
        JOptionPane pane = (JOptionPane) showing(JDialog.class).getContentPane().getComponent(0);
        // Setting the value on the event thread closes the dialog and lets the alert call return.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        return pane.getMessage().toString();
    }

    static <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls up to 100 times, 100 ms apart, for about ten seconds, since windows open on other
        // threads; comparing getClass ignores subclasses.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.getClass() == type && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getName() + " is not showing");
    }
}
