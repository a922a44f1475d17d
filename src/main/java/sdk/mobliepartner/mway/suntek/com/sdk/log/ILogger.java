/*
 * Logging contract with four severity levels, plus error with a throwable.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.log;

public interface ILogger {

    void debug(String text);

    void info(String text);

    void warn(String text);

    void error(String text);

    void error(String text, Throwable throwable);
}
