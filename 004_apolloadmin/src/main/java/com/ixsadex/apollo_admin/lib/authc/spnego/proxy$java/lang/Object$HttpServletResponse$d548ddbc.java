/*
 * Implements HttpServletResponse by dispatching each call to a Clojure function looked up by
 * method name in a persistent map, passing this first and then the arguments, with primitives
 * boxed. The result is cast back to the declared return type. Without a mapped function, clone,
 * hashCode, toString and equals use Object's behaviour, while every servlet response method throws
 * UnsupportedOperationException naming itself. The map must be set through __initClojureFnMappings
 * before __updateClojureFnMappings, which reads the current map.
 */
package com.ixsadex.apollo_admin.lib.authc.spnego.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class Object$HttpServletResponse$d548ddbc
  implements IProxy, HttpServletResponse
{
  /**
   * Volatile so that a map swapped in by one thread is seen by calls on other threads. Each method
   * reads it once per call.
   */
  private volatile IPersistentMap __clojureFnMap;
  
  /**
   * Replaces all mappings at once, so a later map fully overrides an earlier one.
   */
  public void __initClojureFnMappings(IPersistentMap map)
  {
    this.__clojureFnMap = map;
  }
  
  /**
   * Merges the given map's entries into the current one, with new entries winning on equal keys. A
   * null field here throws NullPointerException, so init must run first.
   */
  public void __updateClojureFnMappings(IPersistentMap map)
  {
    this.__clojureFnMap = ((IPersistentMap)this.__clojureFnMap.cons(map));
  }
  
  public IPersistentMap __getClojureFnMappings()
  {
    return this.__clojureFnMap;
  }
  
  public Object clone()
  {
    try
    {
      // A returned nil passes through as null. Without a function, Object.clone runs, and since
      // this class does not implement Cloneable it throws CloneNotSupportedException.
      Object fn = RT.get(this.__clojureFnMap, "clone");return fn != 

        null ? ((IFn)fn).invoke(this) : super.clone();
    }
    catch (Throwable t)
    {
      // Lets the checked exception from Object.clone or the function escape unwrapped, although
      // clone declares no throws clause.
      throw rethrow(t); }
  }
  

  public int hashCode()
  {
    // The function may return any Number. For example, a Long of 5 becomes 5, and a Long above
    // Integer.MAX_VALUE is truncated by intValue. A non-Number result throws ClassCastException.
    Object fn = RT.get(this.__clojureFnMap, "hashCode");return fn != 

      null ? ((Number)((IFn)fn).invoke(this)).intValue() : super.hashCode();
  }
  


  public String toString()
  {
    Object fn = RT.get(this.__clojureFnMap, "toString");return fn != 

      null ? (String)((IFn)fn).invoke(this) : super.toString();
  }
  

  public boolean equals(Object other)
  {
    // The function gets this and the other object. A nil result fails on unboxing with
    // NullPointerException, so the function must return a Boolean.
    Object fn = RT.get(this.__clojureFnMap, "equals");return fn != 

      null ? ((Boolean)((IFn)fn).invoke(this, other)).booleanValue() : super.equals(other);
  }
  

  public int getBufferSize()
  {
    Object fn = RT.get(this.__clojureFnMap, "getBufferSize");if (fn != null) {
      return ((Number)((IFn)fn).invoke(this)).intValue();
    }
    // Every servlet method uses this pattern: a missing key and a key mapped to nil both end here.
    throw new UnsupportedOperationException("getBufferSize");
  }
  

  public void flushBuffer()
  {
    Object fn = RT.get(this.__clojureFnMap, "flushBuffer");if (fn != null) {
      ((IFn)fn).invoke(this);return;
    }
    throw new UnsupportedOperationException("flushBuffer");
  }
  

  public void sendError(int status, String message)
  {
    // This overload shares the "sendError" key with sendError(int), so one function must accept
    // both three and two arguments. Here it receives this, a boxed Integer status and the message.
    Object fn = RT.get(this.__clojureFnMap, "sendError");if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(status), message);return;
    }
    throw new UnsupportedOperationException("sendError");
  }
  

  public void sendError(int status)
  {
    // Same key as the two-argument overload, so the shared function is called with only this and
    // the status.
    Object fn = RT.get(this.__clojureFnMap, "sendError");if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(status));return;
    }
    throw new UnsupportedOperationException("sendError");
  }
  

  public PrintWriter getWriter()
  {
    Object fn = RT.get(this.__clojureFnMap, "getWriter");if (fn != null) {
      return (PrintWriter)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getWriter");
  }
  

  public String encodeURL(String url)
  {
    Object fn = RT.get(this.__clojureFnMap, "encodeURL");if (fn != null) {
      return (String)((IFn)fn).invoke(this, url);
    }
    throw new UnsupportedOperationException("encodeURL");
  }
  

  public Locale getLocale()
  {
    Object fn = RT.get(this.__clojureFnMap, "getLocale");if (fn != null) {
      return (Locale)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getLocale");
  }
  

  public void setDateHeader(String name, long date)
  {
    // The long date is boxed through Numbers.num before the call, while int parameters elsewhere
    // arrive as Integer. A function that compares argument types must allow for both.
    Object fn = RT.get(this.__clojureFnMap, "setDateHeader");if (fn != null) {
      ((IFn)fn).invoke(this, name, Numbers.num(date));return;
    }
    throw new UnsupportedOperationException("setDateHeader");
  }
  

  public void resetBuffer()
  {
    Object fn = RT.get(this.__clojureFnMap, "resetBuffer");if (fn != null) {
      ((IFn)fn).invoke(this);return;
    }
    throw new UnsupportedOperationException("resetBuffer");
  }
  

  public void setLocale(Locale locale)
  {
    Object fn = RT.get(this.__clojureFnMap, "setLocale");if (fn != null) {
      ((IFn)fn).invoke(this, locale);return;
    }
    throw new UnsupportedOperationException("setLocale");
  }
  

  public boolean isCommitted()
  {
    Object fn = RT.get(this.__clojureFnMap, "isCommitted");if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this)).booleanValue();
    }
    throw new UnsupportedOperationException("isCommitted");
  }
  

  public void setCharacterEncoding(String charset)
  {
    Object fn = RT.get(this.__clojureFnMap, "setCharacterEncoding");if (fn != null) {
      ((IFn)fn).invoke(this, charset);return;
    }
    throw new UnsupportedOperationException("setCharacterEncoding");
  }
  

  public void addIntHeader(String name, int value)
  {
    // The value arrives as an Integer, not a Long, even though Clojure integer literals are Long.
    Object fn = RT.get(this.__clojureFnMap, "addIntHeader");if (fn != null) {
      ((IFn)fn).invoke(this, name, Integer.valueOf(value));return;
    }
    throw new UnsupportedOperationException("addIntHeader");
  }
  

  public String getContentType()
  {
    Object fn = RT.get(this.__clojureFnMap, "getContentType");if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getContentType");
  }
  

  public ServletOutputStream getOutputStream()
  {
    Object fn = RT.get(this.__clojureFnMap, "getOutputStream");if (fn != null) {
      return (ServletOutputStream)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getOutputStream");
  }
  

  public void setIntHeader(String name, int value)
  {
    Object fn = RT.get(this.__clojureFnMap, "setIntHeader");if (fn != null) {
      ((IFn)fn).invoke(this, name, Integer.valueOf(value));return;
    }
    throw new UnsupportedOperationException("setIntHeader");
  }
  

  public void reset()
  {
    Object fn = RT.get(this.__clojureFnMap, "reset");if (fn != null) {
      ((IFn)fn).invoke(this);return;
    }
    throw new UnsupportedOperationException("reset");
  }
  

  public void setStatus(int status)
  {
    // Shares the "setStatus" key with setStatus(int, String). The function gets two arguments from
    // this overload and three from the other.
    Object fn = RT.get(this.__clojureFnMap, "setStatus");if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(status));return;
    }
    throw new UnsupportedOperationException("setStatus");
  }
  

  public void addDateHeader(String name, long date)
  {
    Object fn = RT.get(this.__clojureFnMap, "addDateHeader");if (fn != null) {
      ((IFn)fn).invoke(this, name, Numbers.num(date));return;
    }
    throw new UnsupportedOperationException("addDateHeader");
  }
  

  public void setContentType(String type)
  {
    Object fn = RT.get(this.__clojureFnMap, "setContentType");if (fn != null) {
      ((IFn)fn).invoke(this, type);return;
    }
    throw new UnsupportedOperationException("setContentType");
  }
  

  public void setBufferSize(int size)
  {
    Object fn = RT.get(this.__clojureFnMap, "setBufferSize");if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(size));return;
    }
    throw new UnsupportedOperationException("setBufferSize");
  }
  

  public void addHeader(String name, String value)
  {
    Object fn = RT.get(this.__clojureFnMap, "addHeader");if (fn != null) {
      ((IFn)fn).invoke(this, name, value);return;
    }
    throw new UnsupportedOperationException("addHeader");
  }
  

  public boolean containsHeader(String name)
  {
    Object fn = RT.get(this.__clojureFnMap, "containsHeader");if (fn != null) {
      return ((Boolean)((IFn)fn).invoke(this, name)).booleanValue();
    }
    throw new UnsupportedOperationException("containsHeader");
  }
  

  public void setStatus(int status, String message)
  {
    // Three-argument call into the same "setStatus" function as the single-status overload.
    Object fn = RT.get(this.__clojureFnMap, "setStatus");if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(status), message);return;
    }
    throw new UnsupportedOperationException("setStatus");
  }
  

  public void setHeader(String name, String value)
  {
    Object fn = RT.get(this.__clojureFnMap, "setHeader");if (fn != null) {
      ((IFn)fn).invoke(this, name, value);return;
    }
    throw new UnsupportedOperationException("setHeader");
  }
  

  public void addCookie(Cookie cookie)
  {
    Object fn = RT.get(this.__clojureFnMap, "addCookie");if (fn != null) {
      ((IFn)fn).invoke(this, cookie);return;
    }
    throw new UnsupportedOperationException("addCookie");
  }
  

  public String encodeRedirectURL(String url)
  {
    Object fn = RT.get(this.__clojureFnMap, "encodeRedirectURL");if (fn != null) {
      return (String)((IFn)fn).invoke(this, url);
    }
    throw new UnsupportedOperationException("encodeRedirectURL");
  }
  

  public String encodeRedirectUrl(String url)
  {
    // Keys match case exactly, so "encodeRedirectUrl" and "encodeRedirectURL" (and likewise
    // encodeUrl and encodeURL) need separate entries.
    Object fn = RT.get(this.__clojureFnMap, "encodeRedirectUrl");if (fn != null) {
      return (String)((IFn)fn).invoke(this, url);
    }
    throw new UnsupportedOperationException("encodeRedirectUrl");
  }
  

  public void sendRedirect(String location)
  {
    Object fn = RT.get(this.__clojureFnMap, "sendRedirect");if (fn != null) {
      ((IFn)fn).invoke(this, location);return;
    }
    throw new UnsupportedOperationException("sendRedirect");
  }
  

  public String getCharacterEncoding()
  {
    Object fn = RT.get(this.__clojureFnMap, "getCharacterEncoding");if (fn != null) {
      return (String)((IFn)fn).invoke(this);
    }
    throw new UnsupportedOperationException("getCharacterEncoding");
  }
  

  public String encodeUrl(String url)
  {
    Object fn = RT.get(this.__clojureFnMap, "encodeUrl");if (fn != null) {
      return (String)((IFn)fn).invoke(this, url);
    }
    throw new UnsupportedOperationException("encodeUrl");
  }
  

  public void setContentLength(int length)
  {
    Object fn = RT.get(this.__clojureFnMap, "setContentLength");if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(length));return;
    }
    throw new UnsupportedOperationException("setContentLength");
  }
  

  // Rethrows any throwable unchecked, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    // The unchecked cast is erased at runtime, so the original throwable is thrown as-is. The
    // RuntimeException return type lets callers write throw rethrow(t), so the compiler sees the
    // branch end.
    throw (T) thrown;
  }
}
