/*
 * Redirects four top-level EL names to other beans. When the application map's "appConfig" is a
 * Config whose isExalead() is true, getValue resolves the mapped name through the context's full
 * resolver chain and marks the property resolved. In every other case it returns null without
 * marking, so later resolvers handle the name as usual. The remaining resolver methods resolve
 * nothing and report no types.
 */
package com.melralix.ui.util;

import com.melralix.ui.dat.Config;

import java.beans.FeatureDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.faces.context.FacesContext;

/**
 * The beans admin, preview, exaFieldsQueryBuilder and sliderRefine have one class per search engine:
 * faces-config declares the Solr classes under these names and the exa classes under the names
 * below. With SystemConfig.SearchIndex.Engine = exalead this resolver answers the shared name with
 * the exa bean.
 */
public class EngineBeanResolver extends ELResolver {

  private static final Map<String, String> EXA_BEANS = new HashMap<String, String>();

  static {
    EXA_BEANS.put("admin", "exaleadAdmin");
    EXA_BEANS.put("preview", "exaleadPreview");
    EXA_BEANS.put("exaFieldsQueryBuilder", "exaleadFieldsQueryBuilder");
    EXA_BEANS.put("sliderRefine", "exaleadSliderRefine");
  }

  private static String exaBean(Object base, Object property) {
    // Only identifiers without a base object qualify, e.g. "#{admin}" but not "#{bean.admin}".
    if (base != null || !(property instanceof String)) {
      return null;
    }
    String name = EXA_BEANS.get(property);
    if (name == null) {
      return null;
    }
    FacesContext facesContext = FacesContext.getCurrentInstance();
    // Without a current FacesContext, or without a Config under "appConfig", the name is left to
    // the default beans.
    Object config = (facesContext != null)
        ? facesContext.getExternalContext().getApplicationMap().get("appConfig") : null;
    return (config instanceof Config && ((Config) config).isExalead()) ? name : null;
  }

  @Override
  public Object getValue(ELContext context, Object base, Object property) {
    String name = exaBean(base, property);
    if (name == null) {
      return null;
    }
    // This nested lookup passes through this resolver again, but the mapped name has no entry in
    // EXA_BEANS, so it falls through to the resolvers that supply the bean.
    Object bean = context.getELResolver().getValue(context, null, name);
    context.setPropertyResolved(true);
    return bean;
  }

  @Override
  public Class<?> getType(ELContext context, Object base, Object property) {
    return null;
  }

  @Override
  public void setValue(ELContext context, Object base, Object property, Object value) {
  }

  @Override
  public boolean isReadOnly(ELContext context, Object base, Object property) {
    return false;
  }

  @Override
  public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
    return null;
  }

  @Override
  public Class<?> getCommonPropertyType(ELContext context, Object base) {
    // Top-level names are strings, and for other bases this resolver offers nothing.
    return (base == null) ? String.class : null;
  }
}
