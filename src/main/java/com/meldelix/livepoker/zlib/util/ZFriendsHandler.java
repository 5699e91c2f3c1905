package com.meldelix.livepoker.zlib.util;

import com.meldelix.livepoker.zlib.ZFriend;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the friends feed: each friend element's attributes become one ZFriend, keyed by its zid.
 * The parser is not namespace-aware, so elements are matched by qName.
 */
public class ZFriendsHandler extends DefaultHandler {

    private Map<String, ZFriend> friends;
    private final static String XML_ELEMENT_FRIEND = "friend";
    private final static String XML_ATTRIBUTE_ZID = "zid";

    public ZFriendsHandler(Map<String, ZFriend> friends) {
        this.friends = friends;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (qName.equals(XML_ELEMENT_FRIEND)) {
            Map<String, String> values = new HashMap<String, String>();
            for (int i = 0; i < attributes.getLength(); i++) {
                values.put(attributes.getQName(i), attributes.getValue(i));
            }
            this.friends.put(values.get(XML_ATTRIBUTE_ZID), new ZFriend(values));
        }
    }

}
