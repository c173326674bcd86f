package com.melralix.ui.service;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Export service writing data in CSV format.
 * 
 */
public abstract class CSVExportService extends ExportService
{
  /**
   * Adjust by replacing one instance of a double quote with two instances of the same character.
   * 
   * @param str string to be processed
   * @return the adjusted string
   */
  public static String adjustSpecialChars(String str)
  {
    // Doubling is the CSV escape for a quote inside a quoted field, so say "hi" becomes say
    // ""hi"". The quote has no special meaning in the pattern or the replacement.
    return str.replaceAll("\"", "\"\""); 
  }    
  
  @Override
  protected void addColumnHeaders(final PrintWriter writer, final List<String> headers)
    throws IOException
  {
    Iterator<String> it = headers.iterator();
    
    while (it.hasNext())
    {
      addColumnValue(writer, it.next());
      // Commas go only between headers, and a newline ends the row.
      if (it.hasNext())
      {
        writer.write(",");
      }
    }
    
    writer.write("\n");
  }

  /**
   * Every value is quoted; null and "" are both written as "".
   */
  @Override
  protected void addColumnValue(final PrintWriter writer, final String val)
    throws IOException
  {
    /* place the value in quotes */
    writer.write("\"" + (StringUtils.isNotEmpty(val) ? val : "") + "\"");
  }
}
