/*
 * Base for aggregation functions that read values from source fields and write a target field on
 * either the incoming event or the result being built. The constructor strips the "event:" and
 * "result:" prefixes from the spec, leaving plain field names plus the fromEvent and toEvent
 * flags. The shared helpers use those flags to pick which Aggregatable to read, write or clear.
 * Subclasses do per-event work in processEvent and final adjustments in finishResult, and params
 * come from spec.params with lenient conversion and defaults.
 */
package com.ixsadex.apollo.aggregation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Function {
  protected static final Logger LOG = LoggerFactory.getLogger(Function.class);
  
  protected FunctionSpec spec;
  protected long aggregationTime;
  protected long referenceTime;
  protected String targetCounterField;
  protected String targetLenField;
  protected String targetStatField;
  protected String targetField;
  protected List<String> sourceFields;
  protected AggregationContext context;
  /**
   * The map last passed to initializeResult, held as given; null before that.
   */
  protected Map<String, Object> currentTuple;
  // simple prefixes to denote where we read/write data
  private static final String VAL_EVENT = "event:";
  private static final String VAL_RESULT = "result:";
  protected boolean fromEvent; // read from event?
  protected boolean toEvent; // write to event?

  
  public Function(FunctionSpec spec, AggregationContext context) {
    this.spec = spec;
    this.context = context;
    // With no target given, the first source field becomes the target and is written back into the
    // shared spec; e.g. sourceFields ["result:sum"] sets spec.targetField to "result:sum", then
    // targetField "sum" with toEvent false.
    if (spec.targetField == null && spec.sourceFields != null && spec.sourceFields.size() > 0) {
      spec.targetField = spec.sourceFields.get(0); 
    }
    if (spec.targetField != null) {
      // Only a leading prefix counts: "event:total" gives targetField "total" written to the
      // event, while an unprefixed name goes to the result.
      if (spec.targetField.startsWith(VAL_EVENT)) {
        targetField = spec.targetField.substring(VAL_EVENT.length());
        toEvent = true;
      } else if (spec.targetField.startsWith(VAL_RESULT)) {
        targetField = spec.targetField.substring(VAL_RESULT.length());
        toEvent = false;
      } else {
        targetField = spec.targetField;
        toEvent = false;
      }
    } else {
      targetField = null;
      toEvent = false;
    }
    // fromEvent is one flag for all sources: a single "result:" entry makes every source read from
    // the result, so ["a", "result:b"] reads both a and b there. An "event:" prefix is only
    // stripped and does not switch reading back to the event.
    if (spec.sourceFields != null && !spec.sourceFields.isEmpty()) {
      sourceFields = new ArrayList<>();
      fromEvent = true; // default
      for (String sf : spec.sourceFields) {
        if (sf.startsWith(VAL_RESULT)) {
          fromEvent = false;
          sourceFields.add(sf.substring(VAL_RESULT.length()));
        } else if (sf.startsWith(VAL_EVENT)) {
          sourceFields.add(sf.substring(VAL_EVENT.length()));
        } else {
          sourceFields.add(sf);
        }
      }
    }
    // Scratch field names combine this instance's hashCode() with the unstripped spec.targetField,
    // prefix included; with hashCode 42 and target "event:x" the counter field is
    // "_42event:x_cnt_".
    targetCounterField = "_" + hashCode() + spec.targetField + "_cnt_";
    targetLenField = "_" + hashCode() + spec.targetField + "_len_";
    targetStatField =  "_" + hashCode() + spec.targetField + "_stat_";
    // Copied once here; later changes in the context are not picked up.
    aggregationTime = context.getAggregationTime();
    referenceTime = context.getReferenceTime();
  }
    
  /**
   * Process a single Event and, if applicable, add or adjust this Function's field in 
   * the result Aggregatable. 
   * @param key result key
   * @param event aggregated event tuple
   */
  public abstract boolean processEvent(String key, Aggregatable event);

  /**
   * Lets the aggregation Function finish up its work
   * and add or adjust any calculated or aggregated fields as needed.
   * @param key result key
   * @param resultTuple resulting tuple
   */
  public abstract void finishResult(String key, Aggregatable resultTuple);
  
  /**
   * Callback for when a new result tuple is initialized.
   * @param key result key
   * @param resultTuple resulting tuple
   */
  public void initializeResult(String key, Map<String, Object> resultTuple) {
    this.currentTuple = resultTuple;
  }
  
  protected Number getNumericParam(String name) {
    return getNumericParam(name, null);
  }

  /**
   * A Number is returned unchanged; anything else goes through its string form and
   * Double.parseDouble, so "2.5" gives 2.5, while a blank or unparsable value such as "abc" falls
   * back to defaultValue.
   */
  protected Number getNumericParam(String name, Number defaultValue) {
    Object o = spec.params.get(name);
    if (o == null) {
      return defaultValue;
    }
    if (o instanceof Number) {
      return (Number)o;
    }
    String s = String.valueOf(o);
    if (s.trim().isEmpty()) {
      return defaultValue;
    }
    try {
      return Double.parseDouble(s);
    } catch (Exception e) {
      return defaultValue;
    }
  }
  
  protected String getStringParam(String name) {
    return getStringParam(name, null);
  }
  
  protected String getStringParam(String name, String defaultValue) {
    Object o = spec.params.get(name);
    if (o == null) {
      return defaultValue;
    }
    return String.valueOf(o);
  }
  
  protected Boolean getBooleanParam(String name) {
    return getBooleanParam(name, null);
  }
  
  /**
   * Any present value is decided by Boolean.parseBoolean on its string form, so "TRUE" gives true
   * but "yes" gives false; defaultValue applies only when the param is absent.
   */
  protected Boolean getBooleanParam(String name, Boolean defaultValue) {
    Object o = spec.params.get(name);
    if (o == null) {
      return defaultValue;
    }
    
    return Boolean.parseBoolean(String.valueOf(o));
  }

  
  // ---------- common reusable utility methods ----------
  public FunctionSpec getFunctionType() {
    return spec;
  }
  
  /**
   * Non-numbers are parsed as double and silently dropped when that fails; values [3, "4.5", "x"]
   * give [3, 4.5].
   */
  public List<Number> getNumericValues(Aggregatable event, Aggregatable result) {
    List<Object> values = getValues(event, result);
    if (values.isEmpty()) {
      return Collections.emptyList();
    }
    List<Number> res = new ArrayList<>();
    for (Object v : values) {
      if (v instanceof Number) {
        res.add((Number)v);
      } else {
        try {
          res.add(Double.parseDouble(String.valueOf(v)));
        } catch (Exception e) {
          // skip it
        }
      }
    }
    return res;
  }
  
  public List<String> getStringValues(Aggregatable event, Aggregatable result) {
    List<Object> values = getValues(event, result);
    if (values.isEmpty()) {
      return Collections.emptyList();
    }
    List<String> res = new ArrayList<>();
    for (Object v : values) {
      res.add(String.valueOf(v));
    }
    return res;    
  }
  
  public List<Object> getValues(Aggregatable event, Aggregatable result) {
    return getValues(event, result, fromEvent);
  }
  
  /**
   * The explicit flag lets a subclass read from the side opposite its configured one; each source
   * field's values are appended in source order.
   */
  public List<Object> getValues(Aggregatable event, Aggregatable result, boolean fromEvent) {
    List<Object> values = new ArrayList<>();
    for (String fld : sourceFields) {
      getFieldValues(event, result, fld, values, fromEvent);
    }
    return values;
  }

  public void getFieldValues(Aggregatable event, Aggregatable result, String fld, List<Object> values, boolean fromEvent) {
    // A null side contributes nothing, and one level of nested collections is flattened: a field
    // holding [[1, 2], 3] adds 1, 2 and 3.
    Aggregatable from = fromEvent ? event : result;
    if (from != null) {
      List<Object> fields = from.getFieldValues(fld);
      if (!fields.isEmpty()) {
        for (Object v : fields) {
          if (v instanceof Collection) {
            for (Object vv : (Collection<?>)v) {
              values.add(vv);
            }
          } else {
            values.add(v);
          }
        }
      }
    } 
  }
  
  public Object getFirstFieldValue(Aggregatable event, Aggregatable result, String fld, boolean fromEvent) {
    if (fromEvent) {
      if (event != null) {
        return event.getFirstFieldValue(fld);
      } else {
        return null;
      }
    } else {
      return result.getFirstFieldValue(fld);
    }
  }
  
  public void setField(Aggregatable event, Aggregatable result, String fld, Object value) {
    if (toEvent) {
      if (event != null) {
        event.setField(fld, value);
      }
    } else {
      result.setField(fld, value);
    }
  }
  
  public void addField(Aggregatable event, Aggregatable result, String fld, Object value) {
    addField(event, result, fld, value, toEvent);
  }
  
  public void addField(Aggregatable event, Aggregatable result, String fld, Object value, boolean toEvent) {
    if (toEvent) {
      if (event != null) {
        event.addField(fld, value);
      }
    } else {
      result.addField(fld, value);
    }
  }
  
  public void removeField(Aggregatable event, Aggregatable result, String fld) {
    // Removal hits both the read side chosen by fromEvent and the write side chosen by toEvent, so
    // a function reading the event and writing the result clears the field in both.
    if (fromEvent) {
      if (event != null) {
        event.removeFields(fld);
      }
    } else {
      result.removeFields(fld);
    }
    if (toEvent) {
      if (event != null) {
        event.removeFields(fld);
      }
    } else {
      result.removeFields(fld);
    }
  }
  
  public String safeVarName(String name) {
    // Each non-word character, anything but letters, digits and underscore, becomes "_", so
    // "result:a.b" becomes "result_a_b".
    return name.replaceAll("\\W", "_");
  }
  
  @Override
  public String toString() {
    return spec.toString();
  }
}
