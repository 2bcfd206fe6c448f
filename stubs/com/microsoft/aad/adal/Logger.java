// Stand-in for com.microsoft.aad.adal.Logger from Microsoft's ADAL for Android library
// (com.microsoft.aad:adal, not available here): verbose messages go to android.util.Log and to the
// external logger, when one is set.
package com.microsoft.aad.adal;

public class Logger {

    public enum LogLevel {
        Verbose
    }

    public interface ILogger {
        void Log(String tag, String message, String additionalMessage, LogLevel level, ADALError errorCode);
    }

    private static final Logger INSTANCE = new Logger();
    private ILogger mExternalLogger;

    public static Logger getInstance() {
        return INSTANCE;
    }

    public synchronized void setExternalLogger(ILogger customLogger) {
        mExternalLogger = customLogger;
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
        ILogger logger;
        synchronized (INSTANCE) {
            logger = INSTANCE.mExternalLogger;
        }
        if (logger != null) {
            logger.Log(tag, message, null, LogLevel.Verbose, null);
        }
    }
}
