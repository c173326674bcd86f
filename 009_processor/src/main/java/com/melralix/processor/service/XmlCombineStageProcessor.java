/*
 * Builds one combined XML metadata file for a job and writes it to the job's single output
 * parameter path. processStage checks the output and input parameters, then hands them to
 * combineXmlFiles. That method shares one DocumentBuilder between the job's own metadata string
 * and every input file, and copies selected meta elements from each into a MetadataFile/doc tree.
 * It adds the job's metadata first, then the inputs in list order, then any status messages, and
 * serializes the tree last. Any exception marks the stage FAILURE; otherwise it ends as SUCCESS.
 */
package com.melralix.processor.service;

import com.melralix.common.conf.ParamConfig;
import com.melralix.common.conf.StageProcessorConfig;
import com.melralix.processor.domain.JobInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlCombineStageProcessor extends StageProcessorBase {
	public XmlCombineStageProcessor(StageProcessorConfig config) {
		super(config);
	}

	@Override
	protected void processStage(JobInfo job, StageProcessorConfig config) {
		File tmpOutLocation = job.getOutputTempLocation();

		try {
			// Validate output parameters
			List<String> outputFiles = this.getParamFilesByType(
					ParamConfig.ParamType.OUTPUT, tmpOutLocation.getAbsolutePath(), ParamConfig.PARAM_REQUIRE_DONTCHECK);
			// Zero outputs or two or more throw here, and the catch below turns that into FAILURE.
			if (outputFiles.isEmpty() || outputFiles.size() > 1) {
				throw new IllegalArgumentException("There should be one and only one output parameter.");
			}

			// Validate input parameters
			List<String> inputFiles = this.getParamFilesByType(
					ParamConfig.ParamType.INPUT, tmpOutLocation.getAbsolutePath(), ParamConfig.PARAM_REQUIRE_DONTCHECK);
			// No inputs only warns, so the output still gets the job metadata and any processing
			// messages.
			if (inputFiles.isEmpty()) {
				_logger.warn("There should be at least one input parameter.");
			}

			combineXmlFiles(job, inputFiles, outputFiles.get(0));

			job.setStageProcessStatus(StageProcessStatus.SUCCESS);
		} catch (Exception ex) {
			// Parse errors in any input or in the job metadata end up here too, so one bad file
			// fails the whole stage.
			_logger.error(ex.toString());
			job.setStageProcessStatus(StageProcessStatus.FAILURE);
		}
	}

	private void combineXmlFiles(JobInfo job, List<String> xmlFiles, String outputFilename)
			throws IOException, ParserConfigurationException, SAXException,
			TransformerConfigurationException, TransformerException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the parsed documents
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		// The result has the shape <MetadataFile><doc>meta…</doc></MetadataFile>, and every later
		// step appends only under docNode.
		Document out = builder.newDocument();
		Element root = out.createElement("MetadataFile");
		out.appendChild(root);

		Element docNode = out.createElement("doc");
		root.appendChild(docNode);

		// First, parse metadata from the job and add them to output DOM
		addMetadataFromJob(builder, out, docNode, job);

		// Second, append input xml files to output DOM
		for (String xmlFile: xmlFiles) {
			File file = new File(xmlFile);
			// A missing input is skipped with a warning rather than failing the stage.
			if (!file.exists()) {
				_logger.warn(MessageFormat.format("Missing the input file \"{0}\".", xmlFile));
				continue;
			}

			Document doc = builder.parse(file);
			// This matches meta elements at any depth, in document order, whatever their parent
			// is.
			NodeList nodes = doc.getElementsByTagName("meta");
			// true keeps entries named content from input files, unlike job metadata.
			addMetadata(out, docNode, nodes, true);
		}

		// Third, append processing message if there is any
		if (job.isStatusNotified()) {
			String[] statusMessages = job.getStatusMessages();
			if (statusMessages != null) {
				for (String statusMessage : statusMessages) {
					Element meta = out.createElement("meta");
					meta.setAttribute("name", "processingMessage");
					meta.setTextContent(statusMessage);
					docNode.appendChild(meta);
				}
			}
		}

		// Last, save DOM to file
		DOMSource source = new DOMSource(out);
		// This creates or truncates the output file before the transform runs. The finally block
		// closes it even when the transform throws.
		PrintStream ps = new PrintStream(outputFilename);
		try {
			StreamResult result = new StreamResult(ps);

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			// With no stylesheet this is the identity transform, so the DOM is written unchanged,
			// with no output properties such as indentation set.
			Transformer transformer = transformerFactory.newTransformer();
			transformer.transform(source, result);
		} finally {
			ps.close();
		}
	}

	private void addMetadataFromJob(DocumentBuilder builder, Document out,
			Element parent, JobInfo job) throws IOException, SAXException {
		String xmlMetadata = job.getMetadata();
		// isNotEmpty treats both null and empty metadata as absent, so the job contributes nothing
		// in that case.
		if (StringUtils.isNotEmpty(xmlMetadata)) {
			// the job metadata is an xml string
			InputSource is = new InputSource(new StringReader(xmlMetadata));
			Document doc = builder.parse(is);
			NodeList nodes = doc.getElementsByTagName("meta");
			// false drops content entries from the job metadata while still keeping its other
			// names.
			addMetadata(out, parent, nodes, false);
		}
	}

	/**
	 * Copies each meta element as a new element holding only its name attribute and text content.
	 * It skips names that are filtered out or entries whose text is empty.
	 */
	private void addMetadata(Document out, Element parent, NodeList nodes,
			boolean includedContent) {
		if (nodes == null) {
			return;
		}

		for (int idx = 0; idx < nodes.getLength(); idx++) {
			Element elm = (Element) nodes.item(idx);
			String name = elm.getAttribute("name");
			// The match ignores case. For example, a meta named "Action" or "GOOGLE:FEEDID" is
			// always dropped, and "content" is dropped only when includedContent is false.
			if (name.equalsIgnoreCase("action")
					|| name.equalsIgnoreCase("google:feedid")
					|| (!includedContent && name.equalsIgnoreCase("content"))) {
				continue;
			}

			String content = elm.getTextContent();
			// Any other attributes and child structure of the source element are lost, because
			// only the flattened text is copied.
			if (StringUtils.isNotEmpty(content)) {
				Element meta = out.createElement("meta");
				meta.setAttribute("name", name);
				meta.setTextContent(content);
				parent.appendChild(meta);
			}
		}
	}
}
