package com.melralix.solr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.embedded.JettySolrRunner;

/**
 * Starts Solr 5.5.5 on Jetty at http://127.0.0.1:&lt;port&gt;/solr with the given solr home.
 * A home without solr.xml is first filled with the shipped one and the "melralix" core
 * (schema.xml, solrconfig.xml). Port 0 takes a free port. Once Solr is up, the line
 * "SOLR_PORT=&lt;port&gt;" is printed. With the third argument "--watch-stdin" the server stops
 * when its standard input closes, so a parent process that dies takes it along.
 *
 * Usage: SolrLauncher &lt;port&gt; &lt;solr home&gt; [--watch-stdin]
 */
public class SolrLauncher {

	private static final String[] HOME_FILES = {
		"solr.xml",
		"melralix/core.properties",
		"melralix/conf/schema.xml",
		"melralix/conf/solrconfig.xml"
	};

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: SolrLauncher <port> <solr home> [--watch-stdin]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		File home = new File(args[1]).getAbsoluteFile();
		if (!new File(home, "solr.xml").exists()) {
			copyHome(home);
		}

		JettyConfig config = JettyConfig.builder().setPort(port).setContext("/solr").stopAtShutdown(true).build();
		final JettySolrRunner solr = new JettySolrRunner(home.getPath(), config);
		solr.start();
		System.out.println("SOLR_PORT=" + solr.getLocalPort());
		System.out.flush();

		if (args.length > 2 && "--watch-stdin".equals(args[2])) {
			while (System.in.read() != -1) {
				// wait for the parent to close the pipe
			}
			solr.stop();
			System.exit(0);
		}
	}

	private static void copyHome(File home) throws IOException {
		for (String name : HOME_FILES) {
			File target = new File(home, name);
			target.getParentFile().mkdirs();
			try (InputStream in = SolrLauncher.class.getResourceAsStream("/solr-home/" + name)) {
				Files.copy(in, target.toPath());
			}
		}
	}
}
