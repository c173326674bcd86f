/*
 * Writes permissions as METHODS:PATH text with an optional :PARAMS suffix, one permission per
 * line, which GlobPermissionDeserializer reads back. Each permission is built in its own buffer
 * and checked before it is appended. A permission that fails the checks throws, and no output
 * string is returned.
 */
package com.ixsadex.apollo.security;

import com.google.common.base.Joiner;

import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class GlobPermissionSerializer {

  private static final Pattern whitespacePattern = Pattern.compile("\\s+");

  public static String writeToString(Collection<GlobPermission> permissionCollection) {
    StringBuilder sb = new StringBuilder();
    Iterator<GlobPermission> permissionIterator = permissionCollection.iterator();

    // Separators go only between entries, so an empty collection yields an empty string and there
    // is no trailing newline.
    if (permissionIterator.hasNext()) {
      writePermission(permissionIterator.next(), sb);

      while (permissionIterator.hasNext()) {
        sb.append("\n");
        writePermission(permissionIterator.next(), sb);
      }
    }

    return sb.toString();
  }

  public static String writeToString(GlobPermission permission) {
    StringBuilder sb = new StringBuilder();
    writePermission(permission, sb);
    return sb.toString();
  }

  private static void writePermission(GlobPermission permission, StringBuilder parentStringBuilder) {

    if (permission.getMethods() == null || permission.getMethods().size() == 0) {
      throw new IllegalArgumentException("GlobPermission must define at least one HTTP method");
    }

    if (permission.getPath() == null || permission.getPath().length() == 0) {
      throw new IllegalArgumentException("GlobPermission must define a non-null path");
    }

    StringBuilder sb = new StringBuilder();
    Joiner.on(",").appendTo(sb, permission.getMethods());
    sb.append(":");
    sb.append(permission.getPath());

    if (permission.getParams() != null && permission.getParams().size() > 0) {
      sb.append(":");
      // Each multimap entry is written on its own, e.g. id->1 and id->2 become 'id=1;id=2', which
      // the reader turns back into two values.
      Joiner.on(";").withKeyValueSeparator("=").appendTo(sb, permission.getParams().entries());
    }

    String permissionString = sb.toString();
    Matcher m = whitespacePattern.matcher(permissionString);

    // Whitespace is refused because the reader splits its input on whitespace. The reported index
    // is the first whitespace character.
    if (m.find()) {
      throw new PatternSyntaxException(
          "Serialized permission has whitespace which will break deserialization",
          sb.toString(),
          m.start()
      );
    }

    parentStringBuilder.append(permissionString);
  }

}
