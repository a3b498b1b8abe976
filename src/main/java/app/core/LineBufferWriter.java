package app.core;

import java.io.Writer;

/**
 * Writer that buffers the characters of the current line and discards
 * the buffered line whenever a linefeed is encountered.
 */
public final class LineBufferWriter extends Writer{
	private final String tag;
	private StringBuilder buffer;
	
	public LineBufferWriter(String tag) {
		super();
		
		this.tag = tag;
		// Holds 128 characters at first and grows as lines get longer.
		this.buffer = new StringBuilder(128);
	}
	
	@Override
	public final void close() {
		if(buffer.length() > 0)
			buffer.delete(0, buffer.length());
	}

	@Override
	public final void flush() {
		if(buffer.length() > 0)
			buffer.delete(0, buffer.length());
	}

	/**
	 * Characters collect until a '\n', which empties the buffer. Nothing is written anywhere, so
	 * flush and close only drop the unfinished line. start plus numbers must stay within cbuf.
	 */
	@Override
	public final void write(char[] cbuf, int start, int numbers) {
		char c;
		
		for(int i=0; i<numbers; i++) {
			c = cbuf[start + i];
			
			if(c == '\n') {
				if(buffer.length() > 0)
					buffer.delete(0, buffer.length());
			} else
				buffer.append(c);
		}
		
		
	}

}
