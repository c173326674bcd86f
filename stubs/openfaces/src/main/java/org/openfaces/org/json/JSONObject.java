/*
 * A stand-in for OpenFaces (org.openfaces), which no registry serves: only the members the web UI calls.
 */
package org.openfaces.org.json;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object parsed from text. Nested objects and arrays come back as JSONObject and JSONArray;
 * numbers as Integer, Long or Double; literals as Boolean or NULL.
 */
public class JSONObject {
  /** The JSON null value. */
  public static final Object NULL = new Object() {
    // NULL keeps Object's equals and hashCode in this stub, so NULL.equals(null) is false, unlike
    // org.json, whose NULL reports itself equal to null.
    @Override
    public String toString() {
      return "null";
    }
  };

  private final Map<String, Object> map = new LinkedHashMap<String, Object>();

  public JSONObject(String source) throws JSONException {
    Parser p = new Parser(source);
    Object value = p.value();
    p.skipWhitespace();
    if (!(value instanceof JSONObject) || p.pos < source.length()) {
      throw new JSONException("A JSONObject text must be a single object.");
    }
    map.putAll(((JSONObject) value).map);
  }

  private JSONObject() {
  }

  /** The keys in their order, or null for an object without keys. */
  public JSONArray names() {
    if (map.isEmpty()) {
      return null;
    }
    JSONArray names = new JSONArray();
    names.values.addAll(map.keySet());
    return names;
  }

  public Object get(String key) throws JSONException {
    if (!map.containsKey(key)) {
      throw new JSONException("JSONObject[\"" + key + "\"] not found.");
    }
    return map.get(key);
  }

  public String getString(String key) throws JSONException {
    return get(key).toString();
  }

  public JSONObject getJSONObject(String key) throws JSONException {
    Object value = get(key);
    if (!(value instanceof JSONObject)) {
      throw new JSONException("JSONObject[\"" + key + "\"] is not a JSONObject.");
    }
    return (JSONObject) value;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      sb.append(sb.length() > 1 ? "," : "").append(quoteValue(entry.getKey())).append(':')
          .append(quoteValue(entry.getValue()));
    }
    return sb.append('}').toString();
  }

  static String quoteValue(Object value) {
    if (!(value instanceof String)) {
      return String.valueOf(value);
    }
    StringBuilder sb = new StringBuilder("\"");
    for (char c : ((String) value).toCharArray()) {
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < ' ') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.append('"').toString();
  }

  private static final class Parser {
    private final String text;
    int pos = 0;

    Parser(String text) {
      this.text = text;
    }

    void skipWhitespace() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }

    private char next() throws JSONException {
      skipWhitespace();
      if (pos >= text.length()) {
        throw new JSONException("Unexpected end of JSON text.");
      }
      return text.charAt(pos++);
    }

    private void expect(char c) throws JSONException {
      if (next() != c) {
        throw new JSONException("Expected '" + c + "' at " + (pos - 1) + ".");
      }
    }

    Object value() throws JSONException {
      char c = next();
      switch (c) {
        case '{':
          return object();
        case '[':
          return array();
        case '"':
          return string();
        default:
          pos--;
          return literal();
      }
    }

    private JSONObject object() throws JSONException {
      JSONObject obj = new JSONObject();
      skipWhitespace();
      if (pos < text.length() && text.charAt(pos) == '}') {
        pos++;
        return obj;
      }
      while (true) {
        // This stub requires quoted keys followed by ':', unlike org.json, which also accepts
        // unquoted keys, '=' or '=>' after a key, and ';' between pairs.
        expect('"');
        String key = string();
        expect(':');
        obj.map.put(key, value());
        char c = next();
        if (c == '}') {
          return obj;
        }
        if (c != ',') {
          throw new JSONException("Expected ',' or '}' at " + (pos - 1) + ".");
        }
      }
    }

    private JSONArray array() throws JSONException {
      JSONArray arr = new JSONArray();
      skipWhitespace();
      if (pos < text.length() && text.charAt(pos) == ']') {
        pos++;
        return arr;
      }
      while (true) {
        arr.values.add(value());
        char c = next();
        if (c == ']') {
          return arr;
        }
        if (c != ',') {
          throw new JSONException("Expected ',' or ']' at " + (pos - 1) + ".");
        }
      }
    }

    private String string() throws JSONException {
      StringBuilder sb = new StringBuilder();
      while (pos < text.length()) {
        char c = text.charAt(pos++);
        if (c == '"') {
          return sb.toString();
        }
        if (c == '\\') {
          if (pos >= text.length()) {
            break;
          }
          char e = text.charAt(pos++);
          switch (e) {
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'u':
              if (pos + 4 > text.length()) {
                throw new JSONException("Bad unicode escape at " + pos + ".");
              }
              sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
              pos += 4;
              break;
            // An unknown escape such as \q keeps its character in this stub, unlike org.json,
            // which throws an illegal-escape error.
            default: sb.append(e);
          }
        } else {
          sb.append(c);
        }
      }
      throw new JSONException("Unterminated string.");
    }

    private Object literal() throws JSONException {
      int start = pos;
      while (pos < text.length() && ",:]}/\\\"[{;=#".indexOf(text.charAt(pos)) < 0
          && !Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
      String token = text.substring(start, pos);
      if (token.isEmpty()) {
        throw new JSONException("Missing value at " + start + ".");
      }
      if (token.equals("true")) {
        return Boolean.TRUE;
      }
      if (token.equals("false")) {
        return Boolean.FALSE;
      }
      if (token.equals("null")) {
        return NULL;
      }
      try {
        if (token.indexOf('.') < 0 && token.indexOf('e') < 0 && token.indexOf('E') < 0) {
          long l = Long.parseLong(token);
          return (l == (int) l) ? Integer.valueOf((int) l) : Long.valueOf(l);
        }
        return Double.valueOf(token);
      } catch (NumberFormatException ex) {
        // A token that is not a number throws in this stub, unlike org.json, which returns such an
        // unquoted token as a String.
        throw new JSONException("Bad value: " + token);
      }
    }
  }
}
