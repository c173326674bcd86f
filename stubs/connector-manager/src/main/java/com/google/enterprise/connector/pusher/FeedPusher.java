/*
 * Part of the connector-manager stand-in (the host, which no registry serves): turns a connector's changes
 * into XML feeds and hands them to the plug-in, "load" documents per feed.
 *
 * Feed: <gsafeed><header><datasource>connector name</datasource><feedtype>incremental</feedtype></header>
 * <group><record url="path" action="add|delete" mimetype="..." last-modified="RFC 822 date">
 * <metadata><meta name="..." content="..."/></metadata><content encoding="base64binary">...</content>
 * </record></group></gsafeed>
 */
package com.google.enterprise.connector.pusher;

import com.google.enterprise.connector.filesystem.FileConnector;
import com.google.enterprise.connector.manager.Plugin;
import com.google.enterprise.connector.scheduler.Schedule;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FeedPusher {

  private FeedPusher() {
  }

  /** One traversal: all changes of the connector, in feeds of schedule.getLoad() documents. */
  public static void traverse(String connectorName, FileConnector connector, Schedule schedule) throws Exception {
    List<FileConnector.Change> changes = connector.getChanges();
    int load = Math.max(1, schedule.getLoad());
    for (int start = 0; start < changes.size(); start += load) {
      List<FileConnector.Change> batch = changes.subList(start, Math.min(changes.size(), start + load));
      // Each feed goes straight to the plug-in in the same process through Plugin.sendFeed,
      // whereas the connector manager posts its feeds over HTTP to the search appliance's feed
      // port.
      Plugin.sendFeed(buildFeed(connectorName, batch));
      connector.applyChanges(batch);
    }
  }

  static String buildFeed(String connectorName, List<FileConnector.Change> changes) throws IOException {
    SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gsafeed><header><datasource>");
    sb.append(escape(connectorName)).append("</datasource><feedtype>incremental</feedtype></header><group>\n");
    for (FileConnector.Change change : changes) {
      String path = change.file.getAbsolutePath();
      String mimeType = URLConnection.guessContentTypeFromName(change.file.getName());
      sb.append("<record url=\"").append(escape(path)).append("\" action=\"").append(change.action)
          .append("\" mimetype=\"").append(mimeType != null ? mimeType : "application/octet-stream").append("\"");
      if ("add".equals(change.action)) {
        sb.append(" last-modified=\"").append(rfc822.format(new Date(change.file.lastModified()))).append("\">");
        sb.append("<metadata><meta name=\"file_size\" content=\"").append(change.file.length()).append("\"/>");
        sb.append("<meta name=\"ispublic\" content=\"true\"/>");
        sb.append("<meta name=\"owner\" content=\"").append(escape(Files.getOwner(change.file.toPath()).getName()))
            .append("\"/></metadata>");
        sb.append("<content encoding=\"base64binary\">")
            .append(Base64.getEncoder().encodeToString(Files.readAllBytes(change.file.toPath()))).append("</content>");
        sb.append("</record>\n");
      } else {
        sb.append("/>\n");
      }
    }
    sb.append("</group></gsafeed>\n");
    return sb.toString();
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
