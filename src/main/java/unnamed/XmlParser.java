/*
 * Parses a stream into a SAX handler with one namespace-aware parser, created on first use and
 * kept in a static field for later calls. @SneakyThrows lets parser exceptions leave without a
 * throws clause.
 */
package unnamed;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.xml.sax.helpers.DefaultHandler;

/**
 * XmlParser wraps a shared, namespace-aware SAX parser.
 */
public abstract class XmlParser {
	private static SAXParser parser;

	@SneakyThrows
	public static void parse(InputStream urlStream, DefaultHandler contentHandler) {
		if (parser == null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			try {
				// Turns off external general and parameter entities. A parser without these
				// features throws here; that is ignored and parsing uses its defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
			parser = spf.newSAXParser();
		}
		parser.parse(urlStream, contentHandler);
	}
}
