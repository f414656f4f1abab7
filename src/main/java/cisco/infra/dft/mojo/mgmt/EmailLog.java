/*
 * Logger that writes every message to the standard streams through SystemStreamLog and also copies
 * text into an in-memory buffer, which getReport and toString return as one report string. Each
 * message with text is appended followed by a newline. A throwable's getMessage() is appended with
 * no newline after it, so the next entry continues on the same line, and a null message appears as
 * the text "null".
 */
package cisco.infra.dft.mojo.mgmt;

import org.apache.maven.plugin.logging.SystemStreamLog;

public class EmailLog extends SystemStreamLog {

	/**
	 * Grows for the whole life of the logger and is never cleared, so the report holds every
	 * message since construction.
	 */
	private StringBuffer buffer = new StringBuffer();
	
	public EmailLog() {
		super();
	}
	
	public String getReport(){
		return buffer.toString();
	}
	
	public String toString() {
		return getReport();		
	}
	
	public void debug(CharSequence content, Throwable error) {
		buffer.append(content.toString()+"\n");
		buffer.append(error.getMessage());
		super.debug(content, error);
	}

	public void debug(CharSequence content) {
		buffer.append(content.toString()+"\n");
		super.debug(content);
	}

	/**
	 * Nothing is added to the report here; only the stream output gets this throwable.
	 */
	public void debug(Throwable error) {
		super.debug(error);
	}

	public void error(CharSequence content, Throwable error) {
		buffer.append(content.toString()+"\n");
		buffer.append(error.getMessage());
		super.error(content, error);
	}

	public void error(CharSequence content) {
		buffer.append(content.toString()+"\n");
		super.error(content);
	}

	/**
	 * Nothing is added to the report here; only the stream output gets this throwable.
	 */
	public void error(Throwable error) {
		super.error(error);
	}

	public void info(CharSequence content, Throwable error) {
		buffer.append(content.toString()+"\n");
		buffer.append(error.getMessage());
		super.info(content, error);
	}

	public void info(CharSequence content) {
		buffer.append(content.toString()+"\n");
		super.info(content);
	}

	/**
	 * The throwable-only info and warn overloads do add the message to the report, unlike the
	 * debug and error ones.
	 */
	public void info(Throwable error) {
		buffer.append(error.getMessage());
		super.info(error);
	}

	public boolean isDebugEnabled() {
		return super.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		return super.isErrorEnabled();
	}

	public boolean isInfoEnabled() {
		return super.isInfoEnabled();
	}

	public boolean isWarnEnabled() {
		return super.isWarnEnabled();
	}

	public void warn(CharSequence content, Throwable error) {
		buffer.append(content.toString()+"\n");
		buffer.append(error.getMessage());
		super.warn(content, error);
	}

	public void warn(CharSequence content) {
		buffer.append(content.toString()+"\n");
		super.warn(content);
	}

	public void warn(Throwable error) {
		buffer.append(error.getMessage());
		super.warn(error);
	}

}
