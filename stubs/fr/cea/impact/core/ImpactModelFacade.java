/*
 * Stand-in for the acquisition software's model facade: the model is the DOM document of a data
 * file's root file, saved back stamped with the time of saving and this stand-in's version.
 */
package fr.cea.impact.core;

import fr.cea.impact.core.utils.io.AImpactDataFile;
import fr.cea.impact.presenter.tools.HALHelper;
import fr.m2m.resources.LangManager;

import java.io.File;
import java.io.IOException;
import java.time.Instant;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ImpactModelFacade {
	public static final String SOFTWARE_VERSION = "stand-in";
	private Document model;

	public ImpactModelFacade(IAppProperties appProperties, LangManager langManager, HALHelper halHelper) {
	}

	/**
	 * Parses the root file of file into the model; a missing or malformed root file throws.
	 */
	public void loadModel(AImpactDataFile<?> file) throws IOException {
		try {
			model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.getRootFile());
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Writes the model to rootFile, its softwareDate and softwareVersion set first; the flag is not
	 * used by this stand-in.
	 */
	public void save(File rootFile, boolean flag) throws TransformerException {
		setRootChild("softwareDate", Instant.now().toString());
		setRootChild("softwareVersion", SOFTWARE_VERSION);
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(model), new StreamResult(rootFile));
	}

	private void setRootChild(String tag, String value) {
		Element root = model.getDocumentElement();
		Node child = root.getFirstChild();
		while (child != null && !tag.equals(child.getNodeName()))
			child = child.getNextSibling();
		if (child == null)
			child = root.appendChild(model.createElement(tag));
		child.setTextContent(value);
	}
}
