/*
 * Tests WebHyperlink through its public behaviour. actionJS and createJSONObject are checked
 * against a request whose parameter id is 7 and whose one widget is w. A round trip through
 * XMLPrintWriter and XMLTools checks that the XML keeps the link, and equals is checked on the CJK
 * and extend-parameter flags and the URL.
 */
package com.fr.js;

import com.fr.Fixtures;
import com.fr.base.Parameter;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import org.json.JSONObject;
import org.junit.Test;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import static org.junit.Assert.*;

public class WebHyperlinkTest {

    /**
     * ${id} in the link's URL renders as 7, and w is the only widget name.
     */
    private final Repository request = new Repository(Collections.<String, Object>singletonMap("id", 7), "w");

    private WebHyperlink link() {
        // The non-ASCII character makes the URL go through the bracketed hex encoding.
        WebHyperlink link = new WebHyperlink("http://host/\u4e2d?id=${id}", "_blank");
        link.setFeatures("width=400");
        link.setParameters(new Parameter[]{new Parameter("p1", "\u4e2d\u6587"), new Parameter("p2", null), new Parameter("p3", "")});
        return link;
    }

    private JSONObject action(WebHyperlink link) {
        String js = link.actionJS(request);
        assertTrue(js.startsWith("FR.doHyperlinkByGet(") && js.endsWith(")"));
        // Strips the call wrapper and parses its one argument as JSON.
        return new JSONObject(js.substring("FR.doHyperlinkByGet(".length(), js.length() - 1));
    }

    private static WebHyperlink copy(WebHyperlink link) throws Exception {
        StringWriter text = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(new PrintWriter(text));
        link.writeXML(writer);
        writer.flush();
        WebHyperlink copy = new WebHyperlink();
        // Reads the written text back into a link made with the no-argument constructor.
        XMLTools.readInputStreamXML(copy, Fixtures.stream(text.toString()));
        return copy;
    }

    @Test
    public void actionJSOpensTheRenderedEncodedUrlWithItsParameters() {
        Repository.setCurrent(request);
        WebHyperlink link = link();
        JSONObject jo = action(link);
        // ${id} becomes 7 and the non-ASCII character becomes [4e2d]; URI encoding then turns : /
        // [ ] ? = into %3A %2F %5B %5D %3F %3D.
        assertEquals("http%3A%2F%2Fhost%2F%5B4e2d%5D%3Fid%3D7", jo.getString("url"));
        assertEquals("_blank", jo.getString("target"));
        assertEquals("width=400", jo.getString("feature"));
        JSONObject para = jo.getJSONObject("para");
        // p2, whose value is null, is left out, while p3's empty value stays.
        assertEquals(2, para.length());
        assertEquals("[4e2d][6587]", para.getString("p1"));
        assertEquals("", para.getString("p3"));

        link.setUseCJK(false);
        link.setExtendParameters(true);
        para = action(link).getJSONObject("para");
        assertEquals("\u4e2d\u6587", para.getString("p1"));
        // With extend parameters on, each widget name adds an entry whose value is its ${name}
        // placeholder.
        assertEquals("${w}", para.getString("w"));
        assertEquals(3, para.length());

        JSONObject json = link.createJSONObject(request);
        assertEquals("web", json.getString("type"));
        assertEquals("_blank", json.getString("target"));
        // The URL stays CJK-encoded here even though useCJK is now false.
        assertEquals("http%3A%2F%2Fhost%2F%5B4e2d%5D%3Fid%3D7", json.getString("url"));
        assertFalse(json.getBoolean("useCJK"));
    }

    @Test
    public void xmlKeepsTheLinkAndEqualsTellsLinksApart() throws Exception {
        // A default link survives the round trip as well.
        assertEquals(new WebHyperlink(), copy(new WebHyperlink()));
        WebHyperlink link = link();
        link.setUseCJK(false);
        link.setExtendParameters(true);
        WebHyperlink copy = copy(link);
        assertEquals(link, copy);
        assertFalse(copy.isUseCJK());
        assertTrue(copy.isExtendParameters());

        // The fresh link still has both flags at their first values, so it differs until both are
        // set back; after that, only the URL change parts them.
        assertNotEquals(link(), link);
        link.setUseCJK(true);
        assertNotEquals(link(), link);
        link.setExtendParameters(false);
        assertEquals(link(), link);
        link.setURL("http://other");
        assertNotEquals(link(), link);
    }
}
