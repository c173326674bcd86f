package com.ixsadex.apollo.security;

import com.google.common.base.Joiner;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiles glob-pattern request sub-strings into regular expressions.
 */
public class GlobPattern {

  private static final Logger LOG = LoggerFactory.getLogger(GlobPattern.class);

  // Matching a single segment of a path, i.e. a string of the non-slash characters between two slashes
  private static final Pattern segmentPattern = Pattern.compile("/([^/]+)");
  /**
   * Used inside a regex character class, both for parameter names and for the characters left
   * unescaped in parameter values.
   */
  private static final String validCharacter = "\\w\\d\\-_";
  private static final Pattern validNamePattern = Pattern.compile("^[" + validCharacter + "]+$");

  /**
   * Reads a URI-style path into a list of path "segments"
   * @param path path to lex
   * @return a list of the segments contained in the passed path
   * @example < '/a/b/{see}/*' , ['a', 'b', '{see}', '*'] >
   */
  public List<String> lexPath(String path) {
    // Strip trailing slashes so we can access '/xyz' permissions as '/xyz/' and vice-versa
    String strippedPath = path.replaceAll("/+$", "");
    // Empty and repeated slashes yield no segment, and text before the first slash is dropped. So
    // '//a' lexes to ['a'], 'a/b' to ['b'], and '/' to [].
    Matcher matcher = segmentPattern.matcher(strippedPath);
    List<String> segmentMatches = new ArrayList<>();

    while (matcher.find()) {
      segmentMatches.add(matcher.group(1));
    }

    return segmentMatches;
  }

  public Pattern compile(String path, Multimap<String, String> params) {
    return Pattern.compile(buildPatternString(path, params));
  }

  public String buildPatternString(String path, Multimap<String, String> params) {
    List<String> pathTokens = lexPath(path);

    StringBuilder regex = new StringBuilder();

    // p is used to get the correct column numbers for reporting errors since the pathTokens list no
    // longer contains the context of the part of the path that was lexed to generate it. This hack
    // increases reported column span when the '/' directly before a '**' pattern was used, but it's
    // still better to report the position exactly than have inexact or inaccurate column counts
    int p = 0;

    for (int i = 0; i < pathTokens.size(); i++) {
      String pathToken = pathTokens.get(i);

      if (pathToken.equals("**")) {
        if (i == pathTokens.size() - 1) {
          regex.append("(?:/[^/]+)*");
        } else {
					// Double-star patterns are only supported as the last segment
          error("Double star pattern must be terminal", path, p + 2);
        }
      } else if (pathToken.equals("*")) {
        if (i == pathTokens.size() - 1) {
          regex.append("(?:/[^/]+)?");
        } else {
          regex.append("/[^/]+");
          p += pathToken.length() + 1;
        }
      } else {
        StringBuilder captureNameBuilder = new StringBuilder();
        boolean inCapture = false;

        regex.append('/');
        for (int j = 0; j < pathToken.length(); j++) {
          char c = pathToken.charAt(j);

          if (inCapture) {
            switch (c) {
              case '}':
                regex.append('>');

                String captureName = captureNameBuilder.toString();

                if (!isValidParamName(captureName)) {
                  error("Capture names must be alphanumeric, got '" + captureName + "'", path, p + j);
                }
                if (!params.containsKey(captureName)) {
                  error("No values were given for parameter '" + captureName + "'", path, p + j);
                }

                // Values are joined with '|' inside the named group, so the alternation stays
                // within this capture. A name used twice in one path yields a duplicate group
                // name, which Pattern.compile rejects.
                regex.append(compileParamValues(params.get(captureName)));
                regex.append(')');

                inCapture = false;
                captureNameBuilder = new StringBuilder();
                break;

              default:
                regex.append(c);
                captureNameBuilder.append(c);
                break;
            }
          } else {
						// Escape regex characters from the path string
						switch (c) {
							case '[':
							case ']':
							case '(':
							case ')':
							case '|':
							case '?':
							case '+':
							case '.':
							case '$':
							case '!':
							case '^':
								// Escapes regex metacharacters so they match literally. The
								// character itself is appended after the switch.
								regex.append('\\');
								break;

							case '{':
								regex.append("(?<");
								inCapture = true;
								// continue skips the literal append. Name characters are collected
								// until '}'. A '{' left unclosed leaves '(?<name' open, and
								// Pattern.compile rejects it.
								continue;

							case '*':
								// For example, 'a*' matches 'a' and 'abc' within one segment.
								regex.append("[^/]*");
								continue;

							case '}':
								// error always throws, so this case never reaches the append
								// below.
								error("Unopened capture", path, p + j + 1);
						}

						regex.append(c);
					}
        }

        // Increment position counter by pathToken length and token-separator length to keep column
				// counting accurate
        p += pathToken.length() + 1;
      }
    }

    LOG.debug("Compiled glob pattern {}", regex);

    return regex.toString();
  }

  /**
   * Sanitize parameter values. If the parameter value is just '*', this is interpreted as a single-segment
	 * wildcard. If the parameter contains a wildcard mid-string, this is interpreted like a segment-level
	 * wildcard (will match zero or more non-slash characters) and all other characters are escaped. Otherwise
	 * this string is completely escaped.
   * @param value parameter value to sanitize
   * @return a regex snippet that sanitizes for the passed value
   */
  public String sanitizeParamValue(String value) {
		// A lone '*' needs at least one character, while an embedded '*' allows zero.
		if (value.equals("*")) {
			return "[^/]+";
		}

		// For example, 'a.b*' becomes 'a\.b[^/]*'.
		String sanitized = value.replaceAll("([^" + validCharacter + "\\*])", "\\\\$1");
		return sanitized.replaceAll("\\*", "[^/]*");
  }

  public boolean isValidParamName(String name) { return validNamePattern.matcher(name).matches(); }

  public String compileParamValues(Collection<String> values) {
    List<String> sanitizedValues = new ArrayList<>();

    for (String value : values) {
      sanitizedValues.add(sanitizeParamValue(value));
    }

    return Joiner.on('|').join(sanitizedValues);
  }

  private void error(String message, String pattern, int pos) {
    throw new PatternSyntaxException(message, pattern, pos);
  }
}
