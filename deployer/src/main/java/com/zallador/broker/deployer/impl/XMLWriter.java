package com.zallador.broker.deployer.impl;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes XML text in UTF-8 to a stream, one element at a time. A start tag is opened with
 * writeElementBegin, given its attributes with writeAttr, and closed with writeElementLineEnd (the
 * element has content, ended later by writeElementEnd) or writeElementOneLineEnd (empty element).
 */
public class XMLWriter {

	private Writer _writer;

	public XMLWriter(OutputStream outputStream) {
		_writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
	}

	/**
	 * The header starts with "<?xml", which is how delivered xml binaries are told from zips.
	 */
	public void writeDocumentHeader() throws DeployerRuntimeException {
		write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	public void writeElementBegin(String name) throws DeployerRuntimeException {
		write("<" + name);
	}

	/**
	 * A null value writes no attribute.
	 */
	public void writeAttr(String name, String value) throws DeployerRuntimeException {
		if (value != null) {
			write(" " + name + "=\"" + escape(value) + "\"");
		}
	}

	public void writeAttr(String name, boolean value) throws DeployerRuntimeException {
		writeAttr(name, String.valueOf(value));
	}

	public void writeAttr(String name, int value) throws DeployerRuntimeException {
		writeAttr(name, String.valueOf(value));
	}

	public void writeElementLineEnd() throws DeployerRuntimeException {
		write(">\n");
	}

	public void writeElementOneLineEnd() throws DeployerRuntimeException {
		write("/>\n");
	}

	public void writeElementEnd(String name) throws DeployerRuntimeException {
		write("</" + name + ">\n");
	}

	/**
	 * Flushes the written text to the stream, which stays open.
	 */
	public void flush() throws DeployerRuntimeException {
		try {
			_writer.flush();
		} catch (IOException e) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CREATING_XML_WRITER, new String[] { e.getLocalizedMessage() });
		}
	}

	private void write(String text) throws DeployerRuntimeException {
		try {
			_writer.write(text);
		} catch (IOException e) {
			throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_CREATING_XML_WRITER, new String[] { e.getLocalizedMessage() });
		}
	}

	private static String escape(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
