/*
 * Drives the Swing main window end to end with an AssertJ Swing robot: each test opens it through
 * the program's entry point, finds the MainDialog frame and clicks buttons by component name. File
 * choosers are answered on the event thread. A no-exit security manager records System.exit status
 * codes in exits instead of ending the JVM. The code checks standard output, the logger and the
 * generated PDF, read back with PDFBox.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalraDor.NativePdfForm;

public class MainDialogTest {

    /**
     * Holds the input XML files and the output PDF, and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<Integer> exits = new ArrayList<>();
    private NoExitSecurityManagerInstaller noExit;
    private Robot robot;

    @Before
    public void setUp() {
        // Each System.exit call adds its status here instead of stopping the test run; tearDown
        // uninstalls it again.
        noExit = NoExitSecurityManagerInstaller.installNoExitSecurityManager(exits::add);
        // A robot with a new AWT hierarchy sees only windows opened after it was created, so
        // frames from earlier tests are not found.
        robot = BasicRobot.robotWithNewAwtHierarchy();
    }

    @After
    public void tearDown() {
        robot.cleanUp();
        noExit.uninstall();
    }

    @Test
    public void startShowsTheEmptyWindow() throws Exception {
        Main.main(new String[0]);
        FrameFixture window = requireEmptyWindow();
        // Disposing the first frame leaves exactly one MainDialog for the lookup after the second
        // entry point runs.
        GuiActionRunner.execute(() -> window.target().dispose());
        MainDialog.main(new String[0]);
        requireEmptyWindow();
    }

    @Test
    public void createSavesThePdfOfBothChosenFiles() throws Exception {
        File layout = write("layout.xml", "<layout>\n<titel>Kopfzeile</titel>\n</layout>\n");
        File questionnaire = write("fragen.xml", "<fragen><frage>Wie heißen Sie?</frage></fragen>");
        File pdf = new File(folder.getRoot(), "bogen.pdf");
        FrameFixture window = start();
        choose(window, "bSelectLayout", layout);
        window.textBox("tLayout").requireText(layout.getPath());
        choose(window, "bSelectQuestionnaire", questionnaire);
        window.textBox("tQuestionnaire").requireText(questionnaire.getPath());
        // Standard output is swapped so the printed path can be checked, and restored in finally
        // so a failing click does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            window.button("bCreate").click();
            // The create button opens a save chooser, answered here with the target PDF.
            answerChooser(pdf);
        } finally {
            System.setOut(out);
        }
        // trim drops the line separator println adds after the path.
        assertEquals(pdf.getPath(), printed.toString().trim());
        try (PDDocument document = Loader.loadPDF(pdf)) {
            // PDFTextStripper puts each text line on its own line, so layout text must come before
            // the question.
            assertEquals("Kopfzeile\nWie heißen Sie?\n", new PDFTextStripper().getText(document));
        }
    }

    @Test
    public void createWithoutFilesLogsTheLibrarysErrorAndAsksNothing() throws Exception {
        List<LogRecord> records = new ArrayList<>();
        // Collects every record published to the logger, so the test can count and inspect them.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(MainDialog.class.getName());
        logger.addHandler(handler);
        try {
            start().button("bCreate").click();
            robot.waitForIdle();
        } finally {
            // Removed in finally so the handler does not collect records for later tests.
            logger.removeHandler(handler);
        }
        // No showing chooser means the failed create never reached the save dialog.
        assertTrue(robot.finder().findAll(c -> c instanceof JFileChooser && c.isShowing()).isEmpty());
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        // The logged exception's message must equal the error text a fresh NativePdfForm reports.
        assertEquals(new NativePdfForm().getLastErrorString(), records.get(0).getThrown().getMessage());
    }

    @Test
    public void closeButtonAndWindowEndTheProgramWithStatusZero() throws Exception {
        FrameFixture window = start();
        window.button("bClose").click();
        window.close();
        robot.waitForIdle();
        // One exit comes from the close button and one from closing the window, each with status
        // 0.
        assertEquals(List.of(0, 0), exits);
    }

    private FrameFixture start() throws Exception {
        Main.main(new String[0]);
        return WindowFinder.findFrame(MainDialog.class).using(robot);
    }

    private FrameFixture requireEmptyWindow() {
        FrameFixture window = WindowFinder.findFrame(MainDialog.class).using(robot);
        window.requireTitle("JNI Fragebogenerstellung");
        window.textBox("tLayout").requireEmpty();
        window.textBox("tQuestionnaire").requireEmpty();
        return window;
    }

    private void choose(FrameFixture window, String button, File file) {
        window.button(button).click();
        answerChooser(file);
    }

    private void answerChooser(File file) {
        // The chooser is found through the robot, but its selection and approval run on the event
        // thread; waitForIdle lets the dialog finish reacting before the caller checks anything.
        JFileChooser chooser = JFileChooserFinder.findFileChooser().using(robot).target();
        GuiActionRunner.execute(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        robot.waitForIdle();
    }

    private File write(String name, String text) throws Exception {
        // Files.writeString returns the path it wrote, turned back into a File inside the
        // temporary folder.
        return Files.writeString(folder.getRoot().toPath().resolve(name), text).toFile();
    }
}
