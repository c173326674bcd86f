/*
 * Checked exception FileHelper.makeDirectory throws when a path exists but is not a directory.
 */
package com.rendafen.util.io;

public class InvalidPathException extends Exception {
  public InvalidPathException(String msg) { 
    super(msg); 
  }

  public InvalidPathException(Throwable cause) {
    super(cause);
  }
  
  public InvalidPathException(String msg, Throwable cause) {
    super(msg, cause);
  }
  
}
