/* Stand-in for the native form generator behind zalraDor.NativePdfForm: it reads the page settings
 * from readform.xml and writes the layout and questionnaire texts as lines of a PDF with libharu. */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <hpdf.h>
#include <jni.h>

#define MARGIN 50

static float pageWidth, pageHeight, fontSize;
static int lastError;
static char lastErrorString[256];
static HPDF_STATUS pdfStatus;

typedef struct { HPDF_Doc pdf; HPDF_Font font; HPDF_Page page; float y; } Writer;

static void fail(int code, const char *message) {
	lastError = code;
	snprintf(lastErrorString, sizeof lastErrorString, "%s", message);
}

static void onPdfError(HPDF_STATUS status, HPDF_STATUS detail, void *data) {
	pdfStatus = status;
}

/* The number in <name>...</name>, or 0 when there is none. */
static float setting(const char *xml, const char *name) {
	char tag[32];
	snprintf(tag, sizeof tag, "<%s>", name);
	const char *at = strstr(xml, tag);
	return at ? strtof(at + strlen(tag), NULL) : 0;
}

JNIEXPORT jboolean JNICALL Java_zalraDor_NativePdfForm_SetConfigFile(JNIEnv *env, jobject self, jstring xmlFile) {
	const char *path = (*env)->GetStringUTFChars(env, xmlFile, NULL);
	FILE *in = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, xmlFile, path);
	if (!in) {
		fail(1, "Configuration file cannot be read");
		return JNI_FALSE;
	}
	char xml[4096];
	xml[fread(xml, 1, sizeof xml - 1, in)] = 0;
	fclose(in);
	float width = setting(xml, "pageWidth"), height = setting(xml, "pageHeight"), size = setting(xml, "fontSize");
	if (width <= 0 || height <= 0 || size <= 0) {
		fail(2, "Configuration lacks pageWidth, pageHeight or fontSize");
		return JNI_FALSE;
	}
	pageWidth = width;
	pageHeight = height;
	fontSize = size;
	return JNI_TRUE;
}

static void newPage(Writer *w) {
	w->page = HPDF_AddPage(w->pdf);
	HPDF_Page_SetWidth(w->page, pageWidth);
	HPDF_Page_SetHeight(w->page, pageHeight);
	HPDF_Page_SetFontAndSize(w->page, w->font, fontSize);
	w->y = pageHeight - MARGIN - fontSize;
}

static void writeLine(Writer *w, char *line, size_t n) {
	while (n > 0 && isspace((unsigned char)line[n - 1])) n--;
	line[n] = 0;
	while (isspace((unsigned char)*line)) line++;
	if (!*line) return;
	if (w->y < MARGIN) newPage(w);
	HPDF_Page_BeginText(w->page);
	HPDF_Page_TextOut(w->page, MARGIN, w->y, line);
	HPDF_Page_EndText(w->page);
	w->y -= fontSize * 1.5f;
}

/* Writes each non-blank piece of text between tags or line breaks as one line. UTF-8 becomes
 * WinAnsi, which matches Latin-1 from 0xA0 on; other characters show as '?'. */
static void writeText(Writer *w, const char *text) {
	char line[1024];
	size_t n = 0;
	int inTag = 0;
	for (const unsigned char *p = (const unsigned char *)text; *p; p++) {
		if (*p == '<' || *p == '>' || *p == '\n') {
			if (!inTag) writeLine(w, line, n);
			n = 0;
			if (*p != '\n') inTag = *p == '<';
		} else if (!inTag && n < sizeof line - 1) {
			unsigned int c = *p;
			if (c >= 0xC0 && c < 0xE0 && (p[1] & 0xC0) == 0x80) c = (c & 0x1F) << 6 | (*++p & 0x3F);
			else if (c >= 0x80) for (c = '?'; (p[1] & 0xC0) == 0x80; p++);
			line[n++] = c >= 0x80 && c < 0xA0 ? '?' : c;
		}
	}
	if (!inTag) writeLine(w, line, n);
}

static void writeString(JNIEnv *env, Writer *w, jstring text) {
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	writeText(w, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

/* layout and questionnaire are the texts themselves; logoPath is the path of a PNG logo; mdt is unused. */
JNIEXPORT jbyteArray JNICALL Java_zalraDor_NativePdfForm_CreatePdf(JNIEnv *env, jobject self, jstring layout, jstring questionnaire, jstring logoPath, jstring mdt) {
	if (!layout || !(*env)->GetStringLength(env, layout)) {
		fail(10, "No layout given");
		return NULL;
	}
	if (!questionnaire || !(*env)->GetStringLength(env, questionnaire)) {
		fail(11, "No questionnaire given");
		return NULL;
	}
	pdfStatus = HPDF_OK;
	Writer w = { HPDF_New(onPdfError, NULL) };
	if (!w.pdf) {
		fail(12, "PDF document cannot be created");
		return NULL;
	}
	w.font = HPDF_GetFont(w.pdf, "Helvetica", "WinAnsiEncoding");
	newPage(&w);
	if (logoPath) {
		const char *path = (*env)->GetStringUTFChars(env, logoPath, NULL);
		HPDF_Image logo = HPDF_LoadPngImageFromFile(w.pdf, path);
		(*env)->ReleaseStringUTFChars(env, logoPath, path);
		if (logo) {
			HPDF_UINT height = HPDF_Image_GetHeight(logo);
			HPDF_Page_DrawImage(w.page, logo, MARGIN, pageHeight - MARGIN - height, HPDF_Image_GetWidth(logo), height);
			w.y -= height + fontSize;
		} else {
			HPDF_ResetError(w.pdf);
			pdfStatus = HPDF_OK;
		}
	}
	writeString(env, &w, layout);
	writeString(env, &w, questionnaire);
	HPDF_SaveToStream(w.pdf);
	jbyteArray bytes = NULL;
	if (pdfStatus == HPDF_OK) {
		HPDF_UINT32 size = HPDF_GetStreamSize(w.pdf);
		HPDF_BYTE *buffer = malloc(size);
		HPDF_ResetStream(w.pdf);
		HPDF_ReadFromStream(w.pdf, buffer, &size);
		bytes = (*env)->NewByteArray(env, size);
		(*env)->SetByteArrayRegion(env, bytes, 0, size, (jbyte *)buffer);
		free(buffer);
	} else {
		char message[64];
		snprintf(message, sizeof message, "PDF cannot be written (libharu error 0x%04X)", (unsigned)pdfStatus);
		fail(13, message);
	}
	HPDF_Free(w.pdf);
	return bytes;
}

JNIEXPORT jint JNICALL Java_zalraDor_NativePdfForm_GetLastError(JNIEnv *env, jobject self) {
	return lastError;
}

JNIEXPORT jstring JNICALL Java_zalraDor_NativePdfForm_GetLastErrorString(JNIEnv *env, jobject self) {
	return (*env)->NewStringUTF(env, lastErrorString);
}
