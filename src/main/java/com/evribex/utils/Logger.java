/*
 * Filters log messages against the configured level, stamps them with a time, level, tag and
 * version header, appends them to a rotating text log in the app's files directory, and forwards
 * them to Crashlytics. The current log rolls into log_1 and then log_2 once it passes about 100000
 * bytes, so at most three generations exist. logError also joins all three files, oldest first,
 * into an error_*.eml file in the concealed directory, then clears the rolling logs and prunes old
 * error files. File access goes through CanvasApplication.getContext(), so the application context
 * must exist before anything is logged.
 */
package com.evribex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.evribex.CanvasApplication;
import com.evribex.CanvasConstants;
import com.evribex.helper.DataStoreHelper;
import com.evribex.model.AppEnvironment;
import com.evribex.xml.CanvasXmlMessages;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;

public final class Logger {

	private static final String TAG = Logger.class.getSimpleName();

    /**
     * Custom level one above Log.ERROR (6), so Support messages pass every configured level up to
     * Support; it is also the default when no level can be read.
     */
    public static final int Support = 7;
    /**
     * Event is 8, the highest level; logMessage drops Event messages unless the configured level
     * is exactly Event.
     */
    public static final int Event = Support + 1;
    private static final String DEFAULT_TAG_NAME = "EvriBex";

	/**
	 * The three file names are resolved against the app files directory; writeToFile, moveFiles,
	 * deleteFiles and logError must all agree on them.
	 */
	public static String LOG_FILE_NAME = "log.txt";
	public static String LOG_FILE_BAK1 = "log_1.txt";
	public static String LOG_FILE_BAK2 = "log_2.txt";

    public static void logException(Throwable ex){
        Log.e(TAG, Log.getStackTraceString(ex));
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    public static void log(String message){
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void setString(String key, String message){
        FirebaseCrashlytics.getInstance().setCustomKey(key, message);
    }

    /**
     * Returns the text that was written, or "" when the level filter drops the message; callers
     * can use the return value to tell the two apart.
     */
    private static String logMessage(String message, int level, String tag, boolean prepend, boolean useNewLine) {
		if (CanvasUtils.isEmpty(tag) ) {
			tag = DEFAULT_TAG_NAME;
		}
		int logLevel = 0;
		try {
			// The configured level is a string index into the array from
			// canvasErrorIndexToAndroidError(); a non-numeric string or an out-of-range index
			// lands in the catch and leaves logLevel at 0.
			logLevel = AppConfiguration.canvasErrorIndexToAndroidError()[Integer.parseInt(AppConfiguration.getLogLevel())];
		} catch (Exception e) {
			printStackTrace(e.getMessage());
		}

		// Zero stands for a failed lookup and also for a mapped value of 0; both fall back to
		// Support.
		if (logLevel == 0)
			logLevel = Support;

		// With Android's constants (VERBOSE 2, DEBUG 3, INFO 4, ERROR 6): if the configured level
		// is INFO (4), a DEBUG message (3) returns "" here, while INFO, ERROR and Support go on.
		// With the Support default (7), ERROR (6) is dropped as well.
		if (level < logLevel) {
			return "";
		}

		// Event (8) passes the check above at any lower configured level, so this second check is
		// what keeps it out unless the configured level is Event.
		if (level == Logger.Event && logLevel != Logger.Event)
			return "";
		StringBuilder logtext = new StringBuilder();
		Formatter formatter = new Formatter(logtext, Locale.US);
		
		if (prepend) {
			// Header fields are separated by '|' and end with one, so a line reads
			// time|level|tag|version|message.
			formatter.format("%s|%s|%s|%s|", DateTimeUtils.getNow(true), getLogLevelDesc(level), tag, CanvasConstants.getVersionNumber());
		}
		logtext.append(message);
		if (useNewLine) {
			logtext.append('\n');
		}
		String logMsg = logtext.toString();
		// File write comes before the Crashlytics breadcrumb; both receive the same formatted
		// text, header and newline included.
		writeToFile(logMsg);
		logCrashlytics(logMsg);
		return logMsg;

	}

    private static void logCrashlytics(String msg) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null) {
            crashlytics.log(msg);
        }
    }

    private static void logCrashlytics(Throwable e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (crashlytics != null) {
            crashlytics.recordException(e);
        }
    }

	/**
	 * Appends the message to the current log file, rotating the log files once it grows too large.
	 */
	private static void writeToFile(String message) {
		// Runs on every logged line, so each call opens, appends to and closes the file.
		File file = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_NAME);
		boolean shouldCreateFile = false;

		if (file.exists()) {
			long length = file.length();
			// Size is checked before the append, so the file can end up one message past 100000
			// bytes before the next call rotates it.
			if (length > 100000L) {
				// moveFiles deletes log.txt after copying it, which is why the flag forces it to
				// be created again.
				moveFiles();
				shouldCreateFile = true;
			}
		} else {
			shouldCreateFile = true;
		}

		if (shouldCreateFile) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				printStackTrace(e.getMessage());
				// If the file cannot be created, this message is not written to disk, though
				// logMessage still sends it to Crashlytics.
				return;
			}
		}

		FileOutputStream out = null;

		try {
			// Opened in append mode so earlier lines are kept; getBytes below uses the platform
			// default charset.
			out = new FileOutputStream(file, true);
			out.write(message.getBytes());
		} catch (Exception e) {
			printStackTrace(e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					printStackTrace(e.getMessage());
				}
			}
		}
	}

	/**
	 * Shifts the log files: log_1 moves to log_2 and the current log moves to log_1.
	 */
	private static void moveFiles() {
		File bak2 = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_BAK2);
		File bak1 = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_BAK1);
		File log = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_NAME);

		// log_2 is emptied first, so its content, the oldest generation, is dropped on each
		// rotation.
		if (bak2.exists()) {
			bak2.delete();
		}

		try {
			bak2.createNewFile();
		} catch (Exception e) {
			printStackTrace(e.getMessage());
		}

		// log_1 is copied byte for byte into log_2 through a 1 KB buffer and then deleted; the
		// delete runs whether or not the copy finished.
		if (bak1.exists()) {
			try {
				FileInputStream in = new FileInputStream(bak1);
				FileOutputStream out = new FileOutputStream(bak2);

				byte[] buff = new byte[1024];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}

				in.close();
				out.close();
			} catch (Exception e) {
				printStackTrace(e.getMessage());
			}
			bak1.delete();
		}

		try {
			// An empty log_1 is created before the current log is copied into it, so the copy
			// below writes into a fresh file.
			bak1.createNewFile();
		} catch (Exception e) {
			printStackTrace(e.getMessage());
		}

		// After this step log.txt is gone, log_1 holds what was current and log_2 holds the former
		// log_1.
		if (log.exists()) {
			try {
				FileInputStream in = new FileInputStream(log);
				FileOutputStream out = new FileOutputStream(bak1);

				byte[] buff = new byte[1024];
				int len;
				while ((len = in.read(buff)) != -1) {
					out.write(buff, 0, len);
				}

				in.close();
				out.close();
			} catch (Exception e) {
				printStackTrace(e.getMessage());
			}
			log.delete();
		}
	}

	/**
	 * Deletes all log files
	 * 
	 */
	public static void deleteFiles() {
		// Removes only the three rolling logs; the error_*.eml files in the concealed directory
		// are handled by deleteAutoLogs.
		File bak2 = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_BAK2);
		File bak1 = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_BAK1);
		File log = new File(CanvasApplication.getContext().getFilesDir(), LOG_FILE_NAME);

		if (bak2.exists()) {
			bak2.delete();
		}
		if (bak1.exists()) {
			bak1.delete();
		}
		if (log.exists()) {
			log.delete();
		}
	}

	public static void deleteAutoLogs() {
		// A limit of 0 deletes every error_*.eml file.
		deleteAutoLogs(0);
	}

	/**
	 * Leaves deleteLimit number of error_* log files, as most recent as possible
	 * (these are the automatically generated error logs)
	 * 
	 * @param deleteLimit
	 *            maximum number of log files to keep
	 */
	public static void deleteAutoLogs(int deleteLimit) {
		File filesDir = new File(AppEnvironment.getInstance().getConcealedDirectory());

		if (filesDir.exists()) {
			// Names are filtered with CanvasFileFilter using the prefix and extension that
			// logError gives its output files.
			String[] files = filesDir.list(new CanvasFileFilter("error_", ".eml"));

			int numFiles = files.length;
			if (numFiles <= deleteLimit) {
				return;
			}

			// Names are sorted ascending and deleted from the front, so the last deleteLimit names
			// in sorted order survive; with 5 files and a limit of 3, the first two are removed.
			Arrays.sort(files);

			for (String file : files) {

				File log = new File(AppEnvironment.getInstance().getConcealedDirectory() + "/" + file);

				if (log.exists()) {
					log.delete();
					// The count drops only when a file actually existed and was deleted, and the
					// loop stops as soon as the count reaches the limit.
					numFiles--;
				}

				if (numFiles <= deleteLimit) {
					break;
				}
			}
		}
	}
	
	/**
	 * Attaches the main settings to Crashlytics as custom keys, so later crash reports carry them.
	 */
	public static void setSettingsInCrashlytics(Context context) {
		
		FirebaseCrashlytics.getInstance().setCustomKey("Webservices URL", AppConfiguration.getWebServicesUrl());
		FirebaseCrashlytics.getInstance().setCustomKey("Delete captured images on upload", AppConfiguration.getDeleteImagePrompt());
		FirebaseCrashlytics.getInstance().setCustomKey("Auto Upload", AppConfiguration.getAutoSync());
		
		// Settings.Global values default to 0 when unset, which is reported as "Disable".
		int enableDeveloperOption = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0);
		int neverKeepActivitiesDeveloperOption = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
		String enableDeveloperOptionOrNot = enableDeveloperOption == 1 ? "Enable" : "Disable";
		String neverKeepActivitiesDeveloperOptionOrNot = neverKeepActivitiesDeveloperOption == 1 ? "Enable" : "Disable";
        FirebaseCrashlytics.getInstance().setCustomKey("Dev Options | Don't keep activities", enableDeveloperOptionOrNot + " | " + neverKeepActivitiesDeveloperOptionOrNot);

		// Defaults to Log.ERROR so that, when the configured level cannot be read, the key shows
		// "Error" and no exception escapes.
		int logLevelCode = Log.ERROR;

        try {
            logLevelCode = AppConfiguration.canvasErrorIndexToAndroidError()[Integer.parseInt(AppConfiguration.getLogLevel())];
        }catch(Exception ex){}

        FirebaseCrashlytics.getInstance().setCustomKey("Log Level", getLogLevelDesc(logLevelCode));

	}

    public static StringBuilder getSettingsAsStringBuilder(Context context){

        // Unlike logMessage, this lookup has no catch, so an unparsable or out-of-range level
        // string throws to the caller.
        int canvasError = Integer.parseInt(AppConfiguration.getLogLevel());
        int logLevelCode = AppConfiguration.canvasErrorIndexToAndroidError()[canvasError];
		StringBuilder autolog = new StringBuilder();
		autolog.append("Username: ");
		autolog.append(AppConfiguration.getUsername());
		autolog.append("\nDevice: ");
		autolog.append(Build.MODEL);
		autolog.append("\nWebservices URL: ");
		autolog.append(AppConfiguration.getWebServicesUrl());
		autolog.append("\nHIPAA Enabled: ");
		autolog.append(AppConfiguration.getHIPAA());
		autolog.append("\nDelete Images After Upload: ");
		autolog.append(AppConfiguration.getDeleteImagePrompt());
		autolog.append("\nLog Level: ");
		autolog.append(getLogLevelDesc(logLevelCode));
		autolog.append("\nRestart App After Completion: ");
		autolog.append(AppConfiguration.getRestartApp());
		autolog.append("\nShow App Folders: ");
		autolog.append(AppConfiguration.getFoldersEnabled());
		autolog.append("\nRemember Password: ");
		autolog.append(AppConfiguration.getRememberPassword());
		autolog.append("\nWhen Format: ");
		autolog.append(AppConfiguration.getWhenType());
		autolog.append("\nAuto Upload: ");
		autolog.append(AppConfiguration.getAutoSync());
        // With a null context the two developer-option lines are left out; the rest of the block
        // does not need it.
        if (context != null) {
            int enableDeveloperOption = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            int neverKeepActivitiesDeveloperOption = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            String enableDeveloperOptionOrNot = enableDeveloperOption == 1 ? "Enable" : "Disable";
            String neverKeepActivitiesDeveloperOptionOrNot = neverKeepActivitiesDeveloperOption == 1 ? "Enable" : "Disable";
            autolog.append("\nDev Options: ");
            autolog.append(enableDeveloperOptionOrNot);
            autolog.append("\nDon't keep activities: ");
            autolog.append(neverKeepActivitiesDeveloperOptionOrNot);
        }
        // Blank line ends the block, so text appended by the caller starts on its own paragraph.
        autolog.append("\n\n");

        return autolog;
		
	}

	/**
	 * Logs an error and stores the collected log files as an error_*.eml file in the concealed directory.
	 */
	public static String logError(String message, String tag) {
		return logError(message,tag,false);
	}

	public static String logError(String message, String tag,boolean doNotRecordCrashlystics) {
		// printStackTrace only returns its argument, so this call has no output.
		printStackTrace(message);
		// Goes through the same level filter, so the error line reaches the file only when the
		// configured level allows Log.ERROR.
		logMessage(message, Log.ERROR, tag, true, true);

		// Unless suppressed, a new Throwable carrying the message is recorded as a non-fatal
		// exception, separate from the breadcrumb logMessage sent.
		if(!doNotRecordCrashlystics)
			logCrashlytics(new Throwable(message));

		String autologMsg = "";
		// Joins log_2, then log_1, then log.txt, so the saved report reads from oldest to newest.
		autologMsg += DataStoreHelper.getFileContentsAsString(CanvasApplication.getContext().getFilesDir().getAbsolutePath(), LOG_FILE_BAK2, false);
		autologMsg += DataStoreHelper.getFileContentsAsString(CanvasApplication.getContext().getFilesDir().getAbsolutePath(), LOG_FILE_BAK1, false);
		autologMsg += DataStoreHelper.getFileContentsAsString(CanvasApplication.getContext().getFilesDir().getAbsolutePath(), LOG_FILE_NAME, false);

		// Don't bother storing it if there is nothing in the log
		if (autologMsg.trim().length() == 0) {
			return "";
		} else {
			try {

				// Each report gets its own error_*.eml name derived from the current time through
				// createRequestID.
				String outputFilename = "error_" + CanvasXmlMessages.createRequestID(System.currentTimeMillis()) + ".eml";
				DataStoreHelper.saveStringToFile(AppEnvironment.getInstance().getConcealedDirectory(), outputFilename, autologMsg.getBytes(), true);
                // Once the report is saved, the rolling logs are cleared so the next report holds
                // only newer lines, and only three error files are kept.
                Logger.deleteFiles();
                Logger.deleteAutoLogs(3);
			} catch (Exception e) {
				printStackTrace(e.getMessage());
			}
		}
		// Returns the joined log text, or "" when all three files were empty.
		return autologMsg;
	}

	public static String logInfo(String message, String tag) {
		// Each public level method passes through logPrintMessage, so password masking applies to
		// all of them; logError calls logMessage directly.
		return logPrintMessage(message, Log.INFO, tag, true, true);
	}

    public static String logEvent(String message) {
        // The tag is fixed to "EVENT", so the caller's tag is not used.
        return logPrintMessage(message, Event, "EVENT", true, true);
    }

	public static String logDebug(String message, String tag) {
		return logPrintMessage(message, Log.DEBUG, tag, true, true);
	}

	public static String logVerbose(String message, String tag) {
        return logPrintMessage(message, Log.VERBOSE, tag, true, true);
	}
	
	public static String logVerbose(String message, String tag, boolean shouldPrepend, boolean shouldAddNewLine){
		return logPrintMessage(message, Log.VERBOSE, tag, shouldPrepend, shouldAddNewLine);
	}

	public static String logAlways(String message, String tag) {
        return logPrintMessage(message, Support, tag, true, true);
	}

	private static String logPrintMessage(String message, int logLevel, String tag, boolean shouldPrepend, boolean shouldAddNewLine) {
		// Masks the user's password before the message is logged
		return logMessage(message != null ? message.replace("Password=\"" + AppConfiguration.getUserPassword(),"Password=\"[REMOVED]") : message,
							   logLevel, tag,
							   shouldPrepend,
							   shouldAddNewLine);
	}
	
	/**
	 * Logged at DEBUG level, so it is dropped unless the configured level is DEBUG or lower;
	 * getMessage() may be null.
	 */
	public static String logAndPrintStackTrace(Throwable ex, String tag){
		printStackTrace(ex.getMessage());
		return logDebug(ex.getMessage(), tag);
	}

	public static void logTestErrorLog() {
		// Only do test in Demoserver
		if (CanvasMetrics.isDemoServer()) {
			Logger.logError("Test Error", TAG);
			Toast.makeText(CanvasApplication.getContext(), "Test error written to log.", Toast.LENGTH_LONG).show();
		}
	}

	public static String getLogLevelDesc(String index) {
		// Throws NumberFormatException on a non-numeric index.
		int logLevel = Integer.parseInt(index);
		return getLogLevelDesc(logLevel);
	}

	public static String getLogLevelDesc(int logLevel) {
        switch (logLevel) {
            case Support:
                return "Support";
            case Event:
                return "Event";
            case Log.INFO:
                return "Information";
            case Log.DEBUG:
                return "Trace";
            case Log.VERBOSE:
                return "Verbose";
            // Log.WARN, Log.ERROR and any unknown value are all described as "Error".
            default:
                return "Error";
        }
	}
	
	/**
	 * Produces no output and returns the message unchanged.
	 */
	public static String logInConsole(String tag, String message){
		return message;
	}

    /**
     * Returns its argument unchanged; callers in this class ignore the result.
     */
    private static String printStackTrace(String message){
        return message;
    }
}
