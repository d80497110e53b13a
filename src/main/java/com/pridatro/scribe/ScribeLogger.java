package com.pridatro.scribe;

import com.pridatro.scribe.internal.StringUtils;

/**
 * A log provider in order to help with logging different contents with different log levels with
 * Scribe more easily. This Logger can be used in the Scribe General Logging Statement with service name.
 *
 * Example:
 *    ScribeLogger nsqLogger = new ScribeLogger (scribe, "nsq-service");
 *
 * Once initialized, log messages using the nsqLogger, e.g.:
 *    {@code nsqLogger.info("nsq service sample logging");}
 */
public class ScribeLogger {

    private final Scribe scribe;
    private final String tag;

    /**
     * The tag is fixed here, so every message from this logger lands under the same top-level
     * namespace.
     */
    public ScribeLogger(final Scribe scribe, final String tag) {
        this.scribe = scribe;
        this.tag = tag;
    }

    /**
     * Log a debug message.
     *
     * @param message the debug message to be log out.
     * @param args    the parameters to be log out with the message.
     */
    public void debug(final String message, final Object... args) {
        // Args are merged into the message by StringUtils.formatMessage before Scribe sees it. The
        // five methods differ only in the LogLevel constant they pass.
        this.scribe.log(tag, StringUtils.formatMessage(message, args), Scribe.LogLevel.DEBUG);
    }

    /**
     * Log a info message.
     *
     * @param message the info message to be log out.
     * @param args    the parameters to be log out with the message.
     */
    public void info(final String message, final Object... args) {
        this.scribe.log(tag, StringUtils.formatMessage(message, args), Scribe.LogLevel.INFO);
    }

    /**
     * Log a warn message.
     *
     * @param message the warn message to be log out.
     * @param args    the parameters to be log out with the message.
     */
    public void warn(final String message, final Object... args) {
        this.scribe.log(tag, StringUtils.formatMessage(message, args), Scribe.LogLevel.WARN);
    }

    /**
     * Log a error message.
     *
     * @param message the error message to be log out.
     * @param args    the parameters to be log out with the message.
     */
    public void error(final String message, final Object... args) {
        this.scribe.log(tag, StringUtils.formatMessage(message, args), Scribe.LogLevel.ERROR);
    }

    /**
     * Log a critical message.
     *
     * @param message the critical message to be log out.
     * @param args    the parameters to be log out with the message.
     */
    public void critical(final String message, final Object... args) {
        this.scribe.log(tag, StringUtils.formatMessage(message, args), Scribe.LogLevel.CRITICAL);
    }
}
