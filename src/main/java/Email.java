/*
 * Lets the user write a note, then sends it with a given HTML body as an email through JavaMail
 * and reports success in the caller's text field. The constructor builds the dialog and shows it
 * as modal, so it returns only once the dialog is hidden. The To field starts from the
 * recipient.email property. Send builds a MimeMessage from the shared Properties, which also set
 * up the mail Session, and hides the dialog only when Transport.send succeeds.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class Email extends JDialog implements ActionListener {

    /**
     * Caller's field that gets "Email sent." once a send succeeds; it stays unchanged on failure
     * or cancel.
     */
    JTextField resultField;
    /**
     * HTML fragment placed after the optional note; it forms the rest of the message content.
     */
    String body;
    /**
     * Gives the mail session its settings and supplies the your.email and recipient.email
     * addresses, the same keys Option saves.
     */
    Properties prop;
    JButton sendButton = new JButton("Send");
    JButton cancelButton = new JButton("Cancel");
    JTextArea noteArea = new JTextArea(10, 0);
    JTextField toField = new JTextField(50);
    JTextField ccField = new JTextField();
    JTextField subjectField = new JTextField();

    public Email(JFrame frame, Properties prop, String body, JTextField resultField) {
        super(frame, "Email", true);
        this.prop = prop;
        this.body = body;
        this.resultField = resultField;

        sendButton.addActionListener(this);
        cancelButton.addActionListener(this);
        toField.setText(this.prop.getProperty("recipient.email"));

        JPanel panel = new JPanel(new GridLayout(3, 1));
        JPanel panel1 = new JPanel(new GridLayout(3, 1));
        JPanel panel2 = new JPanel(new BorderLayout());
        JPanel panel3 = new JPanel();
        panel.add(new JLabel(" To"));
        panel.add(new JLabel(" Cc"));
        panel.add(new JLabel(" Subject "));
        panel1.add(toField);
        panel1.add(ccField);
        panel1.add(subjectField);
        panel2.add(panel, BorderLayout.WEST);
        panel2.add(panel1, BorderLayout.CENTER);
        panel3.add(sendButton);
        panel3.add(cancelButton);

        setLayout(new BorderLayout());
        add(panel2, BorderLayout.NORTH);
        add(new JScrollPane(noteArea), BorderLayout.CENTER);
        add(panel3, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until a successful Send, Cancel or the window's
        // close button hides it.
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == sendButton) {
            try {
                Session session = Session.getDefaultInstance(prop);
                MimeMessage mimeMessage = new MimeMessage(session);
                mimeMessage.setFrom(new InternetAddress(prop.getProperty("your.email")));
                // A blank or whitespace-only subject falls back to "Query Result"; a non-blank one
                // is kept untrimmed.
                mimeMessage.setSubject(subjectField.getText().trim().length() > 0 ? subjectField.getText() : "Query Result");
                // The note becomes HTML by turning each newline into <br> and ending it with <p>,
                // so note "Hi\nall" yields "Hi<br>all<p>" followed by body; a blank note adds
                // nothing.
                mimeMessage.setContent((noteArea.getText().trim().length() > 0 ? noteArea.getText().replaceAll("\n", "<br>") + "<p>" : "") + body, "text/html; charset=UTF-8");
                StringTokenizer stringTokenizer = new StringTokenizer(toField.getText(), ",; ");
                // countTokens is read before the loop takes any tokens, so the array fits them
                // exactly.
                InternetAddress[] addresses = new InternetAddress[stringTokenizer.countTokens()];
                int n = 0;
                while (stringTokenizer.hasMoreTokens()) {
                    addresses[n] = new InternetAddress(stringTokenizer.nextToken());
                    ++n;
                }
                mimeMessage.setRecipients(Message.RecipientType.TO, addresses);
                // The CC field is split the same way; an empty field gives a zero-length array.
                stringTokenizer = new StringTokenizer(ccField.getText(), ",; ");
                addresses = new InternetAddress[stringTokenizer.countTokens()];
                n = 0;
                while (stringTokenizer.hasMoreTokens()) {
                    addresses[n] = new InternetAddress(stringTokenizer.nextToken());
                    ++n;
                }
                mimeMessage.setRecipients(Message.RecipientType.CC, addresses);
                mimeMessage.setHeader("Content-Transfer-Encoding", "quoted-printable");
                mimeMessage.saveChanges();
                Transport.send(mimeMessage);
                setVisible(false);
                resultField.setText("Email sent.");
            } catch (Exception e) {
                // Any failure, such as a badly formed address or a send error, is reported and the
                // dialog stays open with its input for another try.
                SqlLite.alert(e.getMessage());
            }
        } else if (event.getSource() == cancelButton) {
            setVisible(false);
        }
    }
}
