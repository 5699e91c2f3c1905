/*
 * SAX handler that records the result and zid attributes of a success element, which callers read
 * through the getters after parsing. Both stay null when no such element appears, and a later
 * success element overwrites an earlier one. Matching uses localName, which SAX fills only when
 * the parser is namespace-aware.
 */
package com.meldelix.livepoker.zlib.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ZInviteBuddyResultOperationHandler extends DefaultHandler {

    private String result;
    private String zid;
    private final static String XML_ELEMENT_SUCCESS = "success";
    private final static String XML_ATTRIBUTE_RESULT = "result";
    private final static String XML_ATTRIBUTE_ZID = "zid";

    public String getResult() {
        return result;
    }

    public String getZid() {
        return zid;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals(XML_ELEMENT_SUCCESS)) {
            this.result = attributes.getValue(XML_ATTRIBUTE_RESULT);
            this.zid = attributes.getValue(XML_ATTRIBUTE_ZID);
        }
    }

}
