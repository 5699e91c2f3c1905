/*
 * Parses one server message with SAX, acting as its own content handler, and keeps the pieces for
 * the getters. msg and body attributes go into maps, each var becomes a name-to-value entry, a
 * user element sets the message user id, txt text becomes the message text, and each u adds an
 * id-to-fullname entry. All parsing happens in the constructor, and any failure is rethrown as
 * ZUnhandledErrorException.
 */
package com.meldelix.livepoker.smartfox;

import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SmartfoxXmlHelper implements ContentHandler {
    /**
     * Local name of the last opened element, cleared at every element end; characters reads it to
     * collect txt text.
     */
    private String currentElement;
    /**
     * Attributes of msg and body. Repeated elements merge into the same map, and later values win.
     */
    private Map<String, String> msg;
    private Map<String, String> body;
    /**
     * Attributes of the open var, chiefly n (name) and t (type); null between vars.
     */
    private Map<String, String> currentVar;
    /**
     * The open u's attributes and the vars inside it, both reset when that u ends.
     */
    private Map<String, String> currentUser;
    private Map<String, Object> currentUserVars;
    /**
     * Vars outside any u, keyed by n: Long for type n, String for type s, and null for other types
     * or empty text.
     */
    private Map<String, Object> vars;
    /**
     * Text of the open var, appended over characters calls, then converted at the var's end.
     */
    private Object currentVarValue;
    private Integer messageUserId;
    private String messageText;
    /**
     * Filled at each u end; a uLs start replaces the map and drops earlier entries.
     */
    private Map<Integer, String> userNamesById;
    
    public SmartfoxXmlHelper(String message){
    	// Only the CDATA markers around a dataObj are removed, so it parses as elements. Other
    	// CDATA, such as a chat text or a user name, stays text even with '<' or '&' in it.
    	String tempMessage = message.replace("<![CDATA[<dataObj>", "<dataObj>").replace("</dataObj>]]>", "</dataObj>");
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // With namespaces on, localName holds the element name that every handler here
            // compares. With them off, a parser may pass it empty.
            saxParserFactory.setNamespaceAware(true);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // Never load external entities referenced by the message
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            xmlReader.setContentHandler(this);
            // The handler methods below run synchronously inside parse, so every field is set
            // before the constructor returns. A failure anywhere is rethrown, so no partly parsed
            // helper is handed out.
            xmlReader.parse(new InputSource(new StringReader(tempMessage)));
        }catch(Exception e){
            e.printStackTrace();
            throw new ZUnhandledErrorException(e);
        }

	}

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Assemble the message
        if ("txt".equals(this.currentElement)) {
            if (this.messageText != null) {
                this.messageText = this.messageText + new String(ch, start, length);
            } else {
                this.messageText = new String(ch, start, length);
            }
        }

        // For a var, text is collected across calls and type "n" is converted when the var ends.
        // Type "n" must be integer text or Long.valueOf throws, so "1.5" fails. Other types leave
        // the value null.
        if (this.currentVar != null) {
            String type = this.currentVar.get("t");

            // Every var needs a t attribute; without one this throws and the parse fails.
            if (type.equals("s") || type.equals("n")) {
                String text = new String(ch, start, length);
                this.currentVarValue = this.currentVarValue != null ? this.currentVarValue + text : text;
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Vars inside a u go to that user's map, and others to the top-level map, keyed by n; a
        // repeated name overwrites the earlier value.
        if (localName == "var") {
            Map<String, Object> varsMap;

            if (this.currentUser != null) {
                if (this.currentUserVars == null) {
                    this.currentUserVars = new HashMap<String, Object>();
                }
                varsMap = this.currentUserVars;
            } else {
                if (this.vars == null) {
                    this.vars = new HashMap<String, Object>();
                }
                varsMap = this.vars;
            }
            // Example: <var n='xp' t='n'>120</var> stores Long 120 under xp, while t='s' would
            // keep the String 120; an empty type-n var stays null.
            if ("n".equals(this.currentVar.get("t")) && this.currentVarValue != null) {
                this.currentVarValue = Long.valueOf(this.currentVarValue.toString());
            }
            varsMap.put(this.currentVar.get("n"), this.currentVarValue);

            this.currentVarValue = null;
            this.currentVar = null;
        } else if (localName == "u") {
            if (this.userNamesById == null) {
                this.userNamesById = new HashMap<Integer, String>();
            }
            this.userNamesById.put(Integer.valueOf(this.currentUser.get("i")), this.currentUserVars
                    .get("fullname").toString());

            this.currentUser = null;
            this.currentUserVars = null;
        }

        // Cleared so that text after this end, such as whitespace after a txt, is not taken as
        // message text.
        this.currentElement = null;
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        this.currentElement = localName;
        Map<String, String> map = null;

        if (localName == "msg") {
            if (this.msg == null) {
                this.msg = new HashMap<String, String>();
            }
            map = this.msg;
        } else if (localName == "body") {
            if (this.body == null) {
                this.body = new HashMap<String, String>();
            }
            map = this.body;
        } else if (localName == "var") {
            if (this.currentVar == null) {
                this.currentVar = new HashMap<String, String>();
            }
            map = this.currentVar;
        } else if (localName == "uLs") {
            this.userNamesById = new HashMap<Integer, String>();
        } else if (localName == "u") {
            if (this.currentUser == null) {
                this.currentUser = new HashMap<String, String>();
            }
            map = this.currentUser;
        } else if (localName == "user") {
            // The id must be integer text; a missing or non-numeric id makes Integer.valueOf
            // throw.
            this.messageUserId = Integer.valueOf(atts.getValue("id"));
        }

        if (map != null) {
            for (int i = 0; i < atts.getLength(); i++) {
                // Keys are attribute local names, such as n, t or i.
                map.put(atts.getLocalName(i), atts.getValue(i));
            }
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    public Map<String, String> getMsg() {
        return this.msg;
    }

    public Map<String, String> getBody() {
        return this.body;
    }
    
    /**
     * Null, not empty, when no var sat outside a u. getMsg, getBody and the other getters likewise
     * return null when their element never appeared.
     */
    public Map<String, Object> getVars() {
        return this.vars;
    }

    /**
     * Every element opened has been closed once the constructor returns, so this and the other
     * getCurrent getters return null.
     */
    public String getCurrentElement() {
        return this.currentElement;
    }

    public Map<String, String> getCurrentVar() {
        return this.currentVar;
    }

    public Object getCurrentVarValue() {
        return this.currentVarValue;
    }

    public Integer getMessageUserId() {
        return this.messageUserId;
    }

    public String getMessageText() {
        return this.messageText;
    }

    public Map<Integer, String> getUserNamesById() {
        return this.userNamesById;
    }

    public Map<String, String> getCurrentUser() {
        return this.currentUser;
    }

    public Map<String, Object> getCurrentUserVars() {
        return this.currentUserVars;
    }
}
