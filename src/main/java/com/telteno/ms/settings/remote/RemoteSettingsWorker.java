/*
 * Holds the state of one remote settings run and turns a parsed document into feature handler
 * calls. The service first calls isXmlHeader and matchesProtocolParams, then applySettings. That
 * method walks the Replace, Add and Delete elements in that order and routes each one by the
 * feature segment of its LocURI to a handler's setFromNode. It then asks every handler to apply
 * what it collected. The skipped and hasChanges fields are read and written both here and by the
 * service.
 */
package com.telteno.ms.settings.remote;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.core.FeatureType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class RemoteSettingsWorker {

	/**
	 * Labels are the exact XML tag names searched for with getElementsByTagName.
	 */
	public enum NodeElement {
		NODE_REPLACE("Replace"), NODE_ADD("Add"), NODE_DELETE("Delete"), NODE_LOCURI("LocURI"), NODE_DATA("Data");
		NodeElement(String name) {
			label = name;
		}
		final String label;
	}

	final boolean showNotification;
	final MobileSecurityApplication application;
	boolean skipped;
	boolean hasChanges;
	/**
	 * The insertion order of this map is the order in which handlers apply, with Password first.
	 */
	private final LinkedHashMap<String,FeatureRemoteSettingHandler> handlers;
	private final HashMap<String, String> protocolParams;
	private final int maxAttempts = 5;
	
	private final String settingsPathPrefix = "./TelteNo/SafeAnyWhere/Settings/";

	RemoteSettingsWorker(boolean showNotification) {
		protocolParams = new HashMap<String, String>(4);
		application = MobileSecurityApplication.getInstance();
		this.showNotification = showNotification;
		this.skipped = true;
		// Each of these four tags must appear exactly once in the document, with exactly this
		// trimmed text.
		protocolParams.put("VerDTD", "1.2");
		protocolParams.put("VerProto", "DM/1.2");
		protocolParams.put("SessionID", "1");
		protocolParams.put("MsgID", "1");

		handlers = new LinkedHashMap<String, FeatureRemoteSettingHandler>(5);
		
		// Password is always registered; every other handler is added only when its feature is
		// available, so paths for missing features are ignored.
		handlers.put("Password", new MasterPwdRemoteHandler());
		if (FeatureType.ANTI_THEFT.isAvailable(application)){
			handlers.put("AntiTheft", new AntiTheftRemoteSettingsHandler());	
		}
		if (FeatureType.BROWSING_PROTECTION.isAvailable(application)){
			handlers.put("SafeBrowsing", new SafeBrowsingRemoteSettingHandler());
		}
		if (FeatureType.ANTI_VIRUS.isAvailable(application)){
			handlers.put("AntiVirus", new AntiVirusRemoteSettingsHandler());
		}
		if (FeatureType.CALL_BLOCKER.isAvailable(application)){
			handlers.put("SafeContacts", new SafeContactsRemoteSettingsHandler());
		}
		if (FeatureType.PARENTAL_CONTROL.isAvailable(application)){
			handlers.put("ApplicationControl", new AppControlRemoteSettingsHandler());
		}
	}


	/**
	 * Every key must pass, so the iteration order of the HashMap does not matter. For example, two
	 * MsgID elements fail the check even if both contain "1".
	 */
	final boolean matchesProtocolParams(Document document) {
		if (document == null) {
			return false;
		}
		for (String key : protocolParams.keySet()) {
			NodeList nodes = document.getElementsByTagName(key);
			if (nodes == null || nodes.getLength() != 1 || !nodes.item(0).getTextContent().trim().equals(protocolParams.get(key))) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Reads up to the 38-byte header and compares it case-insensitively, so a header in different
	 * case such as ENCODING="utf-8" still passes. Leading whitespace, a byte order mark or another
	 * declaration fails the check. A stream shorter than the header leaves zero bytes in the
	 * buffer and fails. The reset in finally returns the stream to its start either way.
	 */
	static boolean isXmlHeader(BufferedInputStream stream) {
		final String xmlHeader="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

		int headersize = xmlHeader.length();
		// mark limit covers the whole header
		int readlimit = headersize;
		boolean doesContainXmlHeader = false;
		byte[] headerContent = new byte[headersize];
		try {
			// The mark limit equals the number of bytes read, so the reset stays valid.
			stream.mark(readlimit);
			// total read bytes
			int totalBytesRead=0;
			// read header from stream
			while (totalBytesRead < headersize)
			{
				int lastReadCount = stream.read(headerContent, totalBytesRead, headersize - totalBytesRead);
				if (lastReadCount == -1)
					break;
				totalBytesRead += lastReadCount;
			}
			//make string from read bytes
			String input = new String(headerContent, "UTF-8");

			if (xmlHeader.equalsIgnoreCase(input)) {
				doesContainXmlHeader =  true;
			} else {
				doesContainXmlHeader =  false;
			}

		} catch (IOException e1) {
			doesContainXmlHeader = false;
		}
		finally {
			try {
				stream.reset();
			} catch (IOException e) {
			}
		}

		return doesContainXmlHeader;
	}

	/**
	 * Replace, Add and Delete elements are handed to handlers before any handler applies. Because
	 * handler.applySettings() comes first in each OR, it runs for every handler and is never
	 * short-circuited. skipped is set whenever any handler reports isChanged and is never cleared
	 * here.
	 */
	final boolean applySettings(Document document) {
		if (document == null) {
			return false;
		}

		final NodeElement[] nodeTypes = { NodeElement.NODE_REPLACE, NodeElement.NODE_ADD, NodeElement.NODE_DELETE };
		for (NodeElement key : nodeTypes) {
			processNodes(document, key);
		}
		boolean changed = false;
		for (FeatureRemoteSettingHandler handler : handlers.values()) {
			changed = handler.applySettings() || changed;
			skipped = handler.isChanged() || skipped;
		}
		return changed;
	}

	private void processNodes(Document document, NodeElement elementType) {

		NodeList nodes = document.getElementsByTagName(elementType.label);
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only element nodes are cast; getElementsByTagName also matches nested descendants.
			if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
				processNode((Element) node, elementType);
			}
		}
	}

	private void processNode(Element node, NodeElement elementType) {
		// collect child elements with same name
		NodeList locuris = node.getElementsByTagName(NodeElement.NODE_LOCURI.label);
		// check it has only single node
		Node locuriNode = null;
		// An element with no LocURI or with several LocURIs is ignored.
		if(locuris != null && locuris.getLength() == 1){
			locuriNode = locuris.item(0);
		}
		// nothing to do if no locuri node
		if (locuriNode == null) {
			return;
		}
		String locuriData = locuriNode.getTextContent();
		// nothing to do if no data
		if (locuriData == null) {
			return;
		}

		// remove new lines and carriage returns
		locuriData = locuriData.replaceAll("\\r|\\n", "");
		// For example, "./TelteNo/SafeAnyWhere/Settings/AntiVirus/Scan/Value" gives the feature
		// "AntiVirus" and the path "/Scan/Value".
		String featureName = extractFeatureName(locuriData);
		if (featureName != null) {
			FeatureRemoteSettingHandler handler = handlers.get(featureName);
			if (handler != null) {
				String settingPath = extractSettingPath(locuriData);
				if (settingPath == null) {
					return;
				}

				NodeList dataNodes = node.getElementsByTagName(NodeElement.NODE_DATA.label);
				Node dataNode = null;
				// Data is optional; with zero or several Data elements the handler receives null.
				if(dataNodes != null && dataNodes.getLength() == 1){
					dataNode = dataNodes.item(0);
				}

				handler.setFromNode(settingPath, dataNode, elementType);
			}
		}
	}

	private static String extractFeatureName(String locuri) {
		StringBuilder path = new StringBuilder(locuri);
		// if path doesn't start with the predefined string
		// return null
		if (path.indexOf("./TelteNo/SafeAnyWhere/Settings/", 0) != 0){
			return null;
		}
		// remove the predefined string
		else{

			// 32 is the length of the prefix checked above, so only the text after "Settings/"
			// remains.
			path.delete(0,32);
			// return the part up to the next slash symbol if found
			int pslash = path.indexOf("/");
			// pslash > 0 requires a non-empty feature name. A LocURI with no slash after the
			// feature, such as ".../Settings/Password", yields null and is ignored.
			if (pslash > 0 && pslash < path.length()){
				return path.substring(0,pslash);
			}
		}
		return null;

	}

	private static String extractSettingPath(String locuri) {
		StringBuilder path = new StringBuilder(locuri);
		// if path doesn't start with the predefined string
		// return null
		if (path.indexOf("./TelteNo/SafeAnyWhere/Settings/", 0) != 0){
			return null;
		}
		// remove the predefined string
		else{
			path.delete(0,32);
			// return the part from the next slash symbol if found
			int pslash = path.indexOf("/");
			if( pslash > 0 && pslash < path.length()){
				// The returned path keeps its leading slash, which matches keys such as "/Value"
				// in the handlers.
				return path.substring(pslash);
			}
		}
		return null;
	}
}
