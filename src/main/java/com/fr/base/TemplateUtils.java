package com.fr.base;

import com.fr.general.IOUtils;
import com.fr.stable.web.Repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateUtils {

    private static final Pattern KEY = Pattern.compile("\\$\\{([^}]*)\\}");

    /**
     * The class path resource with each ${key} filled from the map.
     */
    public static String renderTemplate(String resource, Map<String, ?> map) throws IOException {
        InputStream in = TemplateUtils.class.getResourceAsStream(resource);
        if (in == null) {
            throw new FileNotFoundException(resource);
        }
        return render(IOUtils.inputStream2String(in, "UTF-8"), map);
    }

    /**
     * The text with each ${name} filled from the parameters of the request served on this thread.
     */
    public static String render(String text) {
        return render(text, Repository.currentParameters());
    }

    /**
     * A key the map lacks, or holds null for, gives an empty text.
     */
    private static String render(String text, Map<String, ?> map) {
        Matcher matcher = KEY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            Object value = map.get(matcher.group(1));
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        return matcher.appendTail(sb).toString();
    }
}
