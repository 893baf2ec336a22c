/*
 * Swing window that lets the user pick a layout file and a questionnaire file, reads each one
 * fully as UTF-8 text, and hands both texts to a NativePdfForm to get PDF bytes that are then
 * saved to a file the user chooses. The constructor builds the NativePdfForm first and then the
 * components. Each "..." button's handler refreshes one text field and its displayed path. The
 * Create handler reads both fields as they stand at that moment. A field left null by a missing or
 * unreadable selection is passed on as null.
 */
package example;

import zalraDor.NativePdfForm;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class MainDialog extends JFrame {

    /** Creates new form MainDialog */
    public MainDialog() throws Exception {
        // The form object is created before any component, so an exception from it leaves the
        // constructor with no window built; one launcher logs it and the other rethrows it as
        // IllegalStateException.
        this.nativePdfForm = new NativePdfForm();
        initComponents();
    }
    /**
     * Null unless the last chosen layout file was read successfully; createPdf then receives null.
     */
    private String xmlLayout;
    /**
     * Holds the questionnaire file's text under the same rule as xmlLayout: null until a selection
     * is read without error, and passed to createPdf as is.
     */
    private String xmlQuestionnaire;
    private NativePdfForm nativePdfForm;
 
    /**
     * Creates the controls, wires each button to its handler method and arranges them with
     * GroupLayout; pack() at the end sizes the frame to the components' preferred sizes. It is
     * called once from the constructor, so the component fields are set before any handler can
     * run.
     */
    private void initComponents() {

        bClose = new JButton();
        jLabel1 = new JLabel();
        tLayout = new JTextField();
        jLabel2 = new JLabel();
        tQuestionnaire = new JTextField();
        bCreate = new JButton();
        bSelectLayout = new JButton();
        bSelectQuestionnaire = new JButton();

        // Closing the frame ends the JVM, the same effect as the Close button.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("JNI Fragebogenerstellung");

        bClose.setText("Schließen");
        bClose.setName("bClose");
        bClose.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bCloseActionPerformed(evt);
            }
        });

        jLabel1.setText("Layout");

        // The path fields are read-only, so their text changes only through the file chooser
        // handlers.
        tLayout.setEditable(false);
        tLayout.setName("tLayout");

        jLabel2.setText("Fragebogen:");

        tQuestionnaire.setEditable(false);
        tQuestionnaire.setName("tQuestionnaire");

        bCreate.setText("Erstellen");
        bCreate.setName("bCreate");
        bCreate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bCreateActionPerformed(evt);
            }
        });

        bSelectLayout.setText("...");
        bSelectLayout.setName("bSelectLayout");
        bSelectLayout.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bSelectLayoutActionPerformed(evt);
            }
        });

        bSelectQuestionnaire.setText("...");
        bSelectQuestionnaire.setName("bSelectQuestionnaire");
        bSelectQuestionnaire.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                bSelectQuestionnaireActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Each label sits with its path field, which takes the spare width (preferred widths 304
        // and 327, maximum unbounded). The two "..." buttons share a non-resizable column and are
        // stretched to the same width, and Create and Close are right-aligned below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(bCreate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bClose))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tQuestionnaire, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(tLayout, GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(bSelectQuestionnaire, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(bSelectLayout, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Three rows, each aligned on the text baseline: layout, questionnaire, then the two
        // action buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(bSelectLayout)
                    .addComponent(tLayout, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(bSelectQuestionnaire)
                    .addComponent(tQuestionnaire, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(bClose)
                    .addComponent(bCreate))
                .addContainerGap())
        );
        pack();
    }

    private void bCloseActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    private void bSelectLayoutActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Verzeichnis wählen");
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        // Directories can also be chosen; the exists check below passes for them, and opening one
        // as a stream then fails with an IOException that is logged and clears the selection.
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setVisible(true);
        // Cancelling the chooser leaves the path text and xmlLayout from the previous selection
        // untouched.
        if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            String path = fc.getSelectedFile().getPath();
            tLayout.setText(path);
            File theFile = new File(path);
            // The text of an earlier selection is dropped first, and the field is cleared if this
            // file cannot be read, so neither old nor partial text is used.
            xmlLayout = null;
            if (theFile.exists()) {
                // Each line is appended with a single "\n", so line endings are normalised and a
                // trailing newline is always added: a file holding "a", CRLF, "b" yields "a\nb\n".
                // An empty file yields "" rather than null, so its path stays shown.
                try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(theFile), "UTF-8"))) {
                    xmlLayout = new String();
                    String zeile = null;
                    while ((zeile = in.readLine()) != null) {
                        xmlLayout += zeile + "\n";
                    }
                } catch (IOException ex) {
                    xmlLayout = null;
                    Logger.getLogger(MainDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // A missing file and a read failure both end here with null, and the shown path is
            // blanked to match.
            if (xmlLayout == null) {
                tLayout.setText("");
            }
        }

    }

    /**
     * Mirrors the layout handler for the questionnaire file: the same chooser, the same UTF-8 line
     * reading with "\n" after every line, and the same clearing of field and path when nothing
     * could be read.
     */
    private void bSelectQuestionnaireActionPerformed(ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Verzeichnis wählen");
        fc.setDialogType(JFileChooser.OPEN_DIALOG);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fc.setVisible(true);
        if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            String path = fc.getSelectedFile().getPath();
            tQuestionnaire.setText(path);
            File theFile = new File(path);
            xmlQuestionnaire = null;
            if (theFile.exists()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(theFile), "UTF-8"))) {
                    xmlQuestionnaire = new String();
                    String zeile = null;
                    while ((zeile = in.readLine()) != null) {
                        xmlQuestionnaire += zeile + "\n";
                    }
                } catch (IOException ex) {
                    xmlQuestionnaire = null;
                    Logger.getLogger(MainDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if (xmlQuestionnaire == null) {
                tQuestionnaire.setText("");
            }
        }
    }

    /**
     * Builds the PDF from the current layout and questionnaire texts and writes it to a file the
     * user picks. Any exception from createPdf or from writing is caught by the outer handler and
     * only logged, so the user sees no message.
     */
    private void bCreateActionPerformed(ActionEvent evt) {
        try {

            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Datei wählen");
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The PDF bytes are produced before the save dialog opens, so createPdf runs even if
            // the user then cancels. The third argument is a fixed path string passed as given.
            byte[] result = this.nativePdfForm.createPdf(xmlLayout, xmlQuestionnaire, "c:\\logo.png");
            fc.setVisible(true);

            if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                System.out.println(fc.getSelectedFile());
                File outputFile = fc.getSelectedFile();
                try {
                    // The stream replaces an existing file of that name, and write sends the whole
                    // array in one call. A target that cannot be opened for writing surfaces as
                    // FileNotFoundException and is logged here.
                    FileOutputStream ostream = new FileOutputStream(outputFile);
                    ostream.write(result);
                    ostream.close();
                } catch (FileNotFoundException ex) {
                    Logger.getLogger(MainDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(MainDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Second launcher: unlike Main, it uses invokeLater and only logs a constructor failure,
        // so main returns at once and no window appears on error.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {
                    new MainDialog().setVisible(true);
                } catch (Exception ex) {
                    Logger.getLogger(MainDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }
    /**
     * These component fields are assigned in initComponents; the select handlers rely on tLayout
     * and tQuestionnaire being set by then.
     */
    private JButton bClose;
    private JButton bCreate;
    private JButton bSelectLayout;
    private JButton bSelectQuestionnaire;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JTextField tLayout;
    private JTextField tQuestionnaire;
}
