/*
 * Test helpers that write and read UTF-8 text files, wrap text as an in-memory stream, build jars
 * with one entry and capture log messages. write and jar create missing parent folders first, so
 * tests can point at fresh nested paths.
 */
package com.fr;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarOutputStream;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

/**
 * Files, jars and the log, for the tests.
 */
public class Fixtures {

    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        // Files.write replaces any content the file already has.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A jar holding one empty entry of the name given.
     */
    public static void jar(File file, String entry) throws Exception {
        file.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(entry));
        // close finishes the empty entry and writes the jar's central directory.
        out.close();
    }

    /**
     * The messages the server logs from now on.
     */
    public static List<String> log() {
        // Copy-on-write, because the handler may add messages from a logging thread while a test
        // walks the list.
        final List<String> messages = new CopyOnWriteArrayList<String>();
        // The handler gets records logged to com.fr and the loggers under it. Each call attaches
        // another handler that is never removed, so lists from earlier calls keep filling.
        Logger.getLogger("com.fr").addHandler(new Handler() {
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        return messages;
    }

    public static boolean logged(List<String> log, String part) {
        for (String message : log) {
            // Null messages are skipped; one message holding the part is enough.
            if (message != null && message.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
