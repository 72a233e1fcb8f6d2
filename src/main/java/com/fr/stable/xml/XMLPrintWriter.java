/*
 * Writes XML to a PrintWriter through chained calls: startTAG, then attr for attributes, then
 * textNode or nested tags, then end. A stack of open tag names lets end write the matching close
 * tag, and a flag records whether the newest start tag still lacks its '>'.
 */
package com.fr.stable.xml;

import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes well-formed, escaped XML. A start tag stays open for attributes until content or its end
 * is written.
 */
public class XMLPrintWriter {

    private final PrintWriter writer;
    private final Deque<String> tags = new ArrayDeque<String>();
    /**
     * Set by startTAG and cleared by closeStart or end.
     */
    private boolean startOpen;

    private XMLPrintWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public static XMLPrintWriter create(PrintWriter writer) {
        return new XMLPrintWriter(writer);
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStart();
        writer.print('<' + tag);
        tags.push(tag);
        startOpen = true;
        return this;
    }

    /**
     * A null value writes no attribute.
     */
    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            writer.print(' ' + name + "=\"" + escape(value) + '"');
        }
        return this;
    }

    public XMLPrintWriter textNode(String text) {
        closeStart();
        if (text != null) {
            writer.print(escape(text));
        }
        return this;
    }

    public XMLPrintWriter end() {
        String tag = tags.pop();
        // An element with no content closes itself, so startTAG("a") then end() writes <a/>; after
        // content it writes </a>. Calling end with no open tag makes pop throw
        // NoSuchElementException.
        writer.print(startOpen ? "/>" : "</" + tag + '>');
        startOpen = false;
        return this;
    }

    public void flush() {
        writer.flush();
    }

    public void close() {
        writer.close();
    }

    private void closeStart() {
        if (startOpen) {
            writer.print('>');
            startOpen = false;
        }
    }

    private static String escape(String text) {
        // & is replaced first so the ampersands of the later entities are not escaped twice; a<"b"
        // becomes a&lt;&quot;b&quot;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
