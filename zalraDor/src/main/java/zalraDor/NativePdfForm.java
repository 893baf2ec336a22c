/*
 * Wraps the native PdfForm library: construction loads it and a readform.xml configuration, then
 * createPdf turns layout and questionnaire XML plus a logo path into PDF bytes.
 */
package zalraDor;

public class NativePdfForm
{
	/** Native library methods.
	 * The caller is not supposed to invoke them directly.
	 */
	private native byte[] CreatePdf(String xmlLayout, String xmlQuestionnaire, String logoPath, String mdtPath);
	private native boolean SetConfigFile(String xmlFile);  /* return success/error */
	private native int GetLastError();
	private native String GetLastErrorString();

public NativePdfForm() throws Exception
{
	System.out.println("load library");
	System.loadLibrary("PdfForm");
	// Tries readform.xml relative to the working directory, then four levels up; if both fail,
	// construction throws.
	if (SetConfigFile("readform.xml") == false)
		if (!SetConfigFile("../../../../readform.xml"))
			throw new Exception("Cannot load readform configuration");
}

public byte[] createPdf(String xmlLayout, String xmlQuestionnaire, String logoPath) throws Exception {
	// The last argument is always null here; a null result becomes an exception carrying the
	// native error text.
	byte[] ret = CreatePdf(xmlLayout, xmlQuestionnaire, logoPath, null);
	if (ret == null) throw new Exception(GetLastErrorString());
	return ret;
}

public int getLastError() {
	return GetLastError();
}

public String getLastErrorString() {
	return GetLastErrorString();
}

}
