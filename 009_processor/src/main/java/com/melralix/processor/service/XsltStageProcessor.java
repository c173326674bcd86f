/*
 * Applies one XSLT stylesheet to one XML input file and writes the result to the single output
 * parameter path. Checks run in a fixed order: output count, input count (warning only), input
 * existence, then XSLT count and existence. A missing input ends the stage as SKIP before the
 * stylesheet is even looked at. The stylesheet is then compiled and the input parsed into a
 * namespace-aware DOM before transforming. Any exception sets FAILURE.
 */
package com.melralix.processor.service;

import com.melralix.common.conf.ParamConfig;
import com.melralix.common.conf.StageProcessorConfig;
import com.melralix.processor.domain.JobInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class XsltStageProcessor extends StageProcessorBase {

	public XsltStageProcessor(StageProcessorConfig config) {
		super(config);
	}
	
	@Override
	protected void processStage(JobInfo job, StageProcessorConfig config) {
		File tmpOutLocation = job.getOutputTempLocation();

		try {
			// Validate output parameters
			List<String> outputFiles = this.getParamFilesByType(
					ParamConfig.ParamType.OUTPUT, tmpOutLocation.getAbsolutePath(), ParamConfig.PARAM_REQUIRE_DONTCHECK);
			if (outputFiles.isEmpty() || outputFiles.size() > 1) {
				throw new IllegalArgumentException("There should be one and only one output parameter.");
			}
			
			// Validate primary inputs
			List<String> inputFiles = this.getParamFilesByType(
					ParamConfig.ParamType.INPUT, tmpOutLocation.getAbsolutePath(), ParamConfig.PARAM_REQUIRE_DONTCHECK);
			// More than one input only warns, and only the first is used below.
			if (inputFiles.isEmpty() || inputFiles.size() > 1) {
				_logger.warn("There should be one and only one input parameter.");
			}
			
			// If the input file is missing, just skip
			File inputFile = new File(inputFiles.get(0));
			// A missing input is SKIP rather than FAILURE, and the early return also bypasses the
			// XSLT checks.
			if (!inputFile.exists()) {
				_logger.warn(MessageFormat.format("Missing the input file \"{0}\".", inputFile));
				job.setStageProcessStatus(StageProcessStatus.SKIP);
				return;
			}

			// Validate xslt
			List<String> xsltFiles = this.getParamFilesByType(
					ParamConfig.ParamType.XSLT, null, ParamConfig.PARAM_REQUIRE_DONTCHECK);
			if (xsltFiles.isEmpty() || xsltFiles.size() > 1) {
				throw new IllegalArgumentException("There should be one and only one xslt parameter.");
			}
			// Checking existence first gives a clear message instead of a parser error. The catch
			// still maps it to FAILURE.
			if (!(new File(xsltFiles.get(0))).exists()) {
				throw new FileNotFoundException(MessageFormat.format("The \"{0}\" XSLT file not found.", xsltFiles.get(0)));
			}
			
			_logger.info("Processing XSLT transforming ...");
			TransformerFactory transformFactory = TransformerFactory.newInstance();  
			// Templates holds the compiled stylesheet, and a fresh Transformer is drawn from it
			// below.
			Templates translet = transformFactory.newTemplates(new StreamSource(xsltFiles.get(0)));    
			
			// Parse the input without resolving external entities or DTDs
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// XSLT matches elements by namespace URI, so a DOM built without namespace awareness
			// would not match namespaced patterns.
			builderFactory.setNamespaceAware(true);
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document inputDoc = builderFactory.newDocumentBuilder().parse(inputFile);
			
			Transformer transformer = translet.newTransformer();
			// A String argument is treated as a system ID, so the result is written straight to
			// that path.
			StreamResult streamResult = new StreamResult(outputFiles.get(0));
			// Passing the input's URI as the system ID lets relative references in the stylesheet
			// resolve against the input file's location.
			transformer.transform(new DOMSource(inputDoc, inputFile.toURI().toString()), streamResult); 

			job.setStageProcessStatus(StageProcessStatus.SUCCESS);
		} catch(Exception ex) {
			_logger.error(ex.toString());
			job.setStageProcessStatus(StageProcessStatus.FAILURE);
		}
	}
}
