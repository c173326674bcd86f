/*
 * Static helpers for files and streams: extension parsing, copying through writeToStream, reading
 * streams into strings, and converting between file URLs and backslash paths.
 */
package com.melralix.ui.util;

public class FileHelper {

    /**
     * get the file extension from the file name
     */
    public static String getExtension(String filename) {
	int idx = filename.lastIndexOf(".");
	// "a.txt" gives "txt", while "a." and "noext" give ""; ".cfg" gives "cfg".
	if (idx == -1 || idx >= filename.length() - 1) {
	    return "";
	}
	return filename.substring(idx + 1);

    }

    public static void copy(String src, String dest)
	    throws java.io.FileNotFoundException, java.io.IOException {
	// The nested finally blocks close the output before the input, and close the input even when
	// the output file cannot be opened.
	java.io.InputStream in = new java.io.FileInputStream(
		new java.io.File(src));
	try {
	    java.io.OutputStream out = new java.io.FileOutputStream(
		    new java.io.File(dest));
	    try {
		writeToStream(in, out);
	    } finally {
		out.close();
	    }
	} finally {
	    in.close();
	}
    }

    public static void copyToFile(java.io.File dest, String content)
	    throws java.io.IOException {

	// FileWriter encodes with the platform default charset.
	java.io.FileWriter out = new java.io.FileWriter(dest);
	try {
	    out.write(content);
	} finally {
	    out.close();
	}
    }

    public static void writeToStream(java.io.InputStream is,
	    java.io.OutputStream os) throws java.io.IOException {
	byte[] buf = new byte[2048];
	int count = 0;

	// read returns -1 only at end of stream; zero-length reads write nothing and loop again.
	while ((count = is.read(buf)) >= 0) {
	    os.write(buf, 0, count);
	}
    }

    /**
     * read InputStream as bytes and return the string*
     */
    public static String readBytes(java.io.InputStream is) {

	byte[] buf = new byte[2048];
	int count = 0;
	StringBuilder sb = new StringBuilder();
	java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();

	try {
	    // Reads at most 2047 bytes per pass. On IOException the exception message is returned in
	    // place of the content, and the bytes are decoded with the platform default charset.
	    while ((count = is.read(buf, 0, 2047)) >= 0) {
		buf[count] = 0;

		bytes.write(buf, 0, count);

	    }
	} catch (java.io.IOException ex) {
	    return ex.getMessage();
	}
	sb.append(bytes.toString());
	return sb.toString();
    }

    public static String read(java.io.InputStreamReader is) {
	java.io.BufferedReader reader = new java.io.BufferedReader(is);
	StringBuilder sb = new StringBuilder();

	try {
	    String currentString;
	    // readLine strips line endings, so every line, including the last, ends with a single
	    // "\n". Closing the reader also closes the wrapped stream.
	    while ((currentString = reader.readLine()) != null) {
		sb.append(currentString);
		sb.append("\n");
	    }
	    reader.close();
	} catch (java.io.IOException e) {
	    try {
		reader.close();
	    } catch (java.io.IOException ignored) {
	    }
	    throw new RuntimeException(e);
	}
	return sb.toString();
    }

    /**
     * Converts a file url to a backslash-separated file path
     */

    public static String format(String url) {

	String ret = url.replace("/", "\\");
	if (ret.length() < 7)
	    return ret;
	int index = ret.indexOf("file:\\\\");
	if (index == 0) {
	    ret = ret.substring(7);
	    if (ret.length() > 2 && ret.charAt(0) == '\\' && ret.charAt(2) == ':')
		ret = ret.substring(1);
	}

	return ret;
    }

    public static String toUrl(String fn) throws java.io.IOException {

	if (fn.startsWith("file:///"))
	    return fn;
	String url = "file:///" + fn.replace('\\', '/');
	if (url.endsWith("/"))
	    url = url.substring(0, url.length() - 1);
	return url;
    }

}
