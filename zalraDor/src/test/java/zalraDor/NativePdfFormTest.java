/*
 * Tests NativePdfForm.createPdf by loading the returned bytes with PDFBox and checking page count
 * and extracted text. Library failures must surface as exceptions whose message matches
 * getLastErrorString. The constructor must fail when readform.xml is missing from the working
 * directory.
 */
package zalraDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class NativePdfFormTest {

	@Test
	public void createPdfShowsBothTextsInOrder() throws Exception {
		byte[] pdf = new NativePdfForm().createPdf("<layout>\n<title>Kopf</title>\n<footer>Fuß</footer>\n</layout>\n",
				"<fragen>\n<frage>Wie alt sind Sie?</frage>\n<frage>Größe in cm</frage>\n</fragen>\n", "c:\\logo.png");
		try (PDDocument document = Loader.loadPDF(pdf)) {
			assertEquals("Kopf\nFuß\nWie alt sind Sie?\nGröße in cm\n", new PDFTextStripper().getText(document));
		}
	}

	@Test
	public void createPdfGoesOnToANewPageWhenOneIsFull() throws Exception {
		StringBuilder questionnaire = new StringBuilder();
		// A hundred questions are more than one page holds, which forces at least one page break.
		for (int i = 1; i <= 100; i++)
			questionnaire.append("<frage>Frage ").append(i).append("</frage>\n");
		// The check on the ending shows the last questions still appear, in order, after the
		// break.
		byte[] pdf = new NativePdfForm().createPdf("<layout/>\n", questionnaire.toString(), null);
		try (PDDocument document = Loader.loadPDF(pdf)) {
			assertTrue(document.getNumberOfPages() > 1);
			assertTrue(new PDFTextStripper().getText(document).endsWith("Frage 99\nFrage 100\n"));
		}
	}

	@Test
	public void createPdfWithoutLayoutThrowsTheLibrarysError() throws Exception {
		NativePdfForm form = new NativePdfForm();
		try {
			form.createPdf(null, "<fragen/>", null);
			fail("no exception");
		} catch (Exception e) {
			assertEquals(form.getLastErrorString(), e.getMessage());
			// A failed call must also leave a nonzero error code, not only a message.
			assertNotEquals(0, form.getLastError());
		}
	}

	@Test
	public void constructorFailsWithoutReadform() throws Exception {
		File config = new File("readform.xml"), aside = new File("readform.xml.aside");
		// The configuration is renamed aside in the working directory and renamed back in finally,
		// and each rename is asserted so a missing file fails at once.
		assertTrue(config.renameTo(aside));
		try {
			new NativePdfForm();
			fail("no exception");
		} catch (Exception e) {
			assertEquals("Cannot load readform configuration", e.getMessage());
		} finally {
			assertTrue(aside.renameTo(config));
		}
	}
}
