package app.core;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Content-type utility
 */
public final class ContentTypes {
	private static final Charset defaultCharset = Charset.forName("UTF-8");

	/**
	 * Extracts charset from a content-type string, UTF-8 if none is given.
	 */
	public static Charset charsetFrom(String contentType) {
		Charset charset = defaultCharset;

		if (contentType != null) {
			// Parse content-type parameters
			Map params = Collections.EMPTY_MAP;
			String[] parts = contentType.split(";");

			if (parts.length > 1) {
				params = new HashMap();

				for (int i = 1; i < parts.length; i++) {
					String part = parts[i];

					if (!part.isEmpty()) {
						String[] kv = part.split("=");

						// A part must split into exactly one key and one value, so "charset=a=b"
						// is ignored.
						if (kv.length == 2) {
							// Keys are matched case-insensitively. Values are kept as given.
							String key = kv[0].trim().toLowerCase();
							String value = kv[1].trim();

							if (!key.isEmpty() && !value.isEmpty()) {
								params.put(key, value);
							}
						}
					}
				}
			}

			String charsetName = (String) params.get("charset");

			if (charsetName != null) {
				// A quoted name, as in charset="utf-8", is read without its quotes.
				if (charsetName.length() > 1 && charsetName.startsWith("\"") && charsetName.endsWith("\"")) {
					charsetName = charsetName.substring(1, charsetName.length() - 1);
				}
				// An invalid or unsupported name throws rather than falling back to UTF-8.
				// "text/html; charset=ISO-8859-1" gives ISO-8859-1.
				charset = Charset.forName(charsetName);
			}
		}

		return charset;
	}
}
