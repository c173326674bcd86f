package com.ixsadex.apollo_admin.lib.kerberos.proxy$javax.security.auth.login;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.security.Provider;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Each method calls the fn mapped under its name with this first, and otherwise falls back to the
 * Configuration implementation (the abstract getAppConfigurationEntry throws
 * AbstractMethodError instead).
 */
public class Configuration$ff19274a
  extends Configuration
  implements IProxy
{
  /**
   * Volatile so a replaced map is seen whole by threads looking up login entries.
   */
  private volatile IPersistentMap __clojureFnMap;
  
  public void __initClojureFnMappings(IPersistentMap map)
  {
    this.__clojureFnMap = map;
  }
  
  public void __updateClojureFnMappings(IPersistentMap map)
  {
    // Entries from the given map replace fns with the same names; init must have run first.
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
      // Configuration is not Cloneable, so without a "clone" fn the call ends in
      // CloneNotSupportedException, rethrown unchanged.
      Object fn = RT.get(this.__clojureFnMap, "clone");return fn != 

        null ? ((IFn)fn).invoke(this) : super.clone();
    }
    catch (Throwable t)
    {
      throw rethrow(t); }
  }
  

  public int hashCode()
  {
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
    Object fn = RT.get(this.__clojureFnMap, "equals");return fn != 

      null ? ((Boolean)((IFn)fn).invoke(this, other)).booleanValue() : super.equals(other);
  }
  

  public Provider getProvider()
  {
    Object fn = RT.get(this.__clojureFnMap, "getProvider");return fn != 

      null ? (Provider)((IFn)fn).invoke(this) : super.getProvider();
  }
  
  public Configuration.Parameters getParameters()
  {
    Object fn = RT.get(this.__clojureFnMap, "getParameters");return fn != 

      null ? (Configuration.Parameters)((IFn)fn).invoke(this) : super.getParameters();
  }
  
  public String getType()
  {
    Object fn = RT.get(this.__clojureFnMap, "getType");return fn != 

      null ? (String)((IFn)fn).invoke(this) : super.getType();
  }
  
  public AppConfigurationEntry[] getAppConfigurationEntry(String name)
  {
    // The fn receives this and the entry name and must return an AppConfigurationEntry array or
    // nil; any other type throws ClassCastException.
    // The method is abstract in Configuration: without a fn, the call fails as Clojure's proxy does.
    Object fn = RT.get(this.__clojureFnMap, "getAppConfigurationEntry");if (fn == null) throw new AbstractMethodError("getAppConfigurationEntry");
    return (AppConfigurationEntry[])((IFn)fn).invoke(this, name);
  }
  
  public void refresh()
  {
    // Any value returned by the refresh fn is ignored.
    Object fn = RT.get(this.__clojureFnMap, "refresh");if (fn != 

      null) {
      ((IFn)fn).invoke(this);
    } else {
      super.refresh();
    }
  }
  
  // Rethrows any throwable unchecked, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
    throws T
  {
    throw (T) thrown;
  }
}
