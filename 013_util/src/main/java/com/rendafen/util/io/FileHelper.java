package com.rendafen.util.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FileHelper {

  /**
   * Gets the full path of a filename.
   *
   * @param filename the file name
   * @return the full path
   */
  public static String getFullPath(String filename) {
    // A backslash wins; forward slashes are searched only when no backslash exists. The trailing
    // separator is kept, e.g. "a/b/c.txt" gives "a/b/", and a name without a separator is returned
    // whole.
    String fullPath = filename.toString();
    int idx = filename.lastIndexOf("\\");
    
    if (idx == -1)
      idx = fullPath.lastIndexOf("/");
     
    return (idx != -1) ? fullPath.substring(0, idx + 1) : fullPath;
  }

  /**
   * Gets the relative path of a filename starting from a root directory.
   *
   * @param filename the file name
   * @param rootPath the root path
   * @return the relative path
   */
  public static String getRelativePath(String filename, String rootPath) {
    // The root is stripped only when the name starts with it. The file name and last separator are
    // dropped, e.g. "/r/a/b.txt" with root "/r" gives "/a". The root must end at or before the
    // last separator, or substring throws. A name with no separator gives "".
    String fullPath = filename.toString();
    int idx = filename.lastIndexOf("\\");
    
    if (idx == -1)
      idx = fullPath.lastIndexOf("/");
     
    if (idx != -1)
      return !StringUtils.isEmpty(rootPath) && (filename.indexOf(rootPath) == 0) ?
          fullPath.substring(rootPath.length(), idx) : fullPath.substring(0, idx);

    return "";
  }

  /**
   * Gets the name of a filename.
   *
   * @param filename the file name
   * @return the final name
   */
  public static String getFileName(String filename) {
    int idx = filename.lastIndexOf("\\");
    
    if (idx == -1)
      idx = filename.lastIndexOf("/");
     
    // A name ending in a separator is returned whole, e.g. "dir/" stays "dir/".
    if ((idx == -1) || (idx >= filename.length() - 1))
      return filename;

    return filename.substring(idx + 1);
  }

  /**
   * Gets the extension of a filename.
   *
   * @param filename the file name
   * @return the extension
   */
  public static String getExtension(String filename) {
    if (StringUtils.isEmpty(filename))
      return "";
    
    // Only the text after the last dot counts: "a.tar.gz" gives "gz", while "name." and "name"
    // give "". A dot in a directory part also counts, e.g. "d.v2/f" gives "v2/f".
    int idx = filename.lastIndexOf(".");
    
    if ((idx == -1) || (idx >= filename.length() - 1))
      return "";

    return filename.substring(idx + 1);
  }

  /**
   * Copies a source file to a destination file.
   *
   * @param src the source file
   * @param dest the destination file
   * @throws FileNotFoundException the file not found exception
   * @throws IOException InputOutput error
   */
  public static void copy(String src, String dest)
  throws FileNotFoundException, IOException {
    copy(new File(src), new File(dest));
  }

  /**
   * Copies a source file to a destination file.
   *
   * @param srcFile the source file
   * @param destFile the destination file
   * @throws FileNotFoundException the file not found exception
   * @throws IOException InputOutput error
   */
  public static void copy(File srcFile, File destFile)
  throws FileNotFoundException, IOException {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(srcFile);
      // An existing destination file is overwritten.
      out = new FileOutputStream(destFile);


      writeToStream(in, out);
    } finally {
      if (in != null)
        in.close();
      if (out != null)
        out.close();
    }
  }

  /**
   * Copies a string content to a destination file.
   *
   * @param dest the destination file
   * @param content the content
   * @throws IOException InputOutput error
   */
  public static void copyToFile(File dest, String content)
  throws IOException {
    FileWriter out = null;
    try {
      // Writes with the platform default charset and overwrites an existing file.
      out = new FileWriter(dest);

      out.write(content);
      
    } finally {
      if (out != null)
        out.close();
    }
  }
  /**
   * Copies until end of stream; neither stream is flushed or closed here.
   */
  public static void writeToStream(InputStream is, OutputStream os) throws IOException{
    byte[] buf = new byte[2048];
    int count = 0;
    
    while((count = is.read(buf)) >=0){
      os.write(buf, 0, count);
    }
  }
  
  /**
   * Decodes each chunk with the platform default charset. The stream is not closed. On an I/O
   * error, a RuntimeException wrapping it is thrown.
   */
  public static String readBytes(InputStream is){
    byte[] buf = new byte[2048];
    int count = 0;
    StringBuilder sb = new StringBuilder();
    
    try {
      while((count = is.read(buf, 0, 2047)) >=0){
        buf[count] = 0;
        sb.append(new String(buf, 0, count));
      }
    } catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    return sb.toString();
  }
  
  /**
   * Every line, including the last, ends with "\n" whatever the original line break was. The
   * reader, and with it the given stream, is closed afterwards. On an I/O error, a
   * RuntimeException wrapping it is thrown.
   */
  public static String read(InputStreamReader is){
    BufferedReader reader = new BufferedReader(is);

    String currentString;
    StringBuilder sb = new StringBuilder();

    try {
      while ((currentString = reader.readLine()) != null)
      {
        sb.append(currentString);
        sb.append("\n");
      }
    } catch (IOException e) {
          throw new RuntimeException(e);
    }
    finally
    {
      try
      {
        if (reader != null)
        {
          reader.close();
        }
      }
      catch (IOException e)
      {
      }
    }
    return sb.toString();
    
  }
  
  public static String format(String url){
    String ret = url.replace("/", "\\");
    
    if (ret.length() < 7)
      return ret;
    
    int index = ret.indexOf("file:\\\\");
    
    if (index == 0)
      return ret.substring(7);
    
    return ret;
  }
  
  /**
   * Convert from a given URI to a UNC (Universal Naming Convention) format.
   *
   * @param strUri the URI
   * @return the path of the URI
   */
  public static String convertFromURIToUNC(String strUri)
      throws URISyntaxException {

    URI uri = new URI(strUri);
    return uri.getPath();
  }
  
  /**
   * Make a directory using a filename.
   * @param dir the path of the directory.
   * @return true if the directory exists or the creation is done
   * @throws InvalidPathException if the location exists but is not a directory
   */
  public static boolean makeDirectory(File dir) throws InvalidPathException {
    // An existing directory returns true untouched. A missing one is created with its parents, and
    // false means mkdirs failed.
    if (dir.exists()) {
      if (!dir.isDirectory())
        throw new InvalidPathException(MessageFormat.format(
            "The ''{0}'' location should be a directory.", dir.getAbsolutePath()));
    } else
      return dir.mkdirs();

    return true;
  }
  
  /**
   * Delete the given files from the file system.
   *
   * @param filenames the list of filenames
   */
  public static void deleteFiles(List<String> filenames) {
    if (filenames != null)
      for (String filename: filenames) {
        File file = new File(filename);

        // Missing files are skipped and the result of delete is not checked.
        if (file.exists())
          file.delete();
      }
  }
}
