/* BAP 平台替身(stand-in for the BAP platform): 平台的日志记录器. */
package bap.core.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerBox {
	public static final LoggerBox EXCEPTION_LOGGER = new LoggerBox("bap.exception");

	private final Logger logger;

	private LoggerBox(String name) {
		this.logger = LoggerFactory.getLogger(name);
	}

	public void record(String message, Throwable e) {
		logger.error(message, e);
	}
}
