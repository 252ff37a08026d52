// Stand-in for the backend client SDK (com.solvera.anode): a small working replacement with a
// local in-process store in place of the server.
package com.solvera.anode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

/**
 * Entry point of the backend client. initialize loads the store from the seed file once per
 * Application; every call then works on that in-process store and answers on the main looper.
 */
public class AnodeClient {

    /**
     * The wire form of dates: ISO-8601 in UTC with milliseconds, so a date read from an object
     * formats and parses back to the same instant. Safe to share between threads.
     */
    public static final DateFormat dateFormat = new UtcDateFormat();

    private static LocalStore store;

    /**
     * Loads the seed data: the file named by the system property anode.data, else
     * stubs/anode/data.json under the working directory. Changes live in memory for the run.
     */
    public static synchronized void initialize(Context context) {
        String path = System.getProperty("anode.data", "stubs/anode/data.json");
        store = new LocalStore(context.getApplicationContext(), new File(path));
    }

    static synchronized LocalStore store() {
        if (store == null) {
            throw new IllegalStateException("AnodeClient.initialize(Context) has not been called");
        }
        return store;
    }

    /** Work done on the calling thread; its answer is posted to the main looper. */
    interface Work<T> {
        T run() throws AnodeException;
    }

    /**
     * Runs the work at once (the store is local and fast) and posts its result or error, so
     * callbacks arrive one at a time on the main looper whatever thread made the call.
     */
    static <T> void call(Work<T> work, Consumer<T> done, Consumer<AnodeException> fail) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            T result = work.run();
            handler.post(() -> done.accept(result));
        } catch (AnodeException e) {
            handler.post(() -> fail.accept(e));
        } catch (RuntimeException e) {
            // A fault in the store answers like a server error rather than throwing at the caller.
            AnodeException error = new AnodeException(HttpStatusCode.INTERNAL_SERVER_ERROR, String.valueOf(e));
            handler.post(() -> fail.accept(error));
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; every format and parse goes through these two
     * synchronised methods.
     */
    private static class UtcDateFormat extends SimpleDateFormat {
        UtcDateFormat() {
            super("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }
}
