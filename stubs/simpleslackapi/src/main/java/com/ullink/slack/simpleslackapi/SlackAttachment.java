/*
 * A stand-in for the simpleslackapi class of the same name (no served version has the API the
 * messaging service calls): only the members called.
 */
package com.ullink.slack.simpleslackapi;

/**
 * An attachment of a post; the messaging service always passes none.
 */
public class SlackAttachment {
}
