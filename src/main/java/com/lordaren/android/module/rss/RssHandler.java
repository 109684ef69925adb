/*
 * SAX content handler that turns each item element of an RSS feed into an RssItem added to the
 * caller's list. startElement resets the text buffer and starts a new item on item. characters
 * appends text, and endElement copies the buffered text into the current item's field matching the
 * closing element's local name, compared ignoring case. The item is added when item closes. After
 * a description is set, its first img tag is searched for an http URL, which becomes the image
 * URL.
 */
package com.lordaren.android.module.rss;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {

    private List<RssItem> result;
    /**
     * Null until the first item opens, so channel-level title, link and description before any
     * item are ignored.
     */
    private RssItem rssItem;
    private StringBuffer sb;

    // Collects the <item> elements of an RSS 2.0 feed (title, link,
    // description, category, pubDate) into the given list.
    public RssHandler(List<RssItem> result) {
        this.result = result;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // The buffer holds only the text since the most recent start tag; a leaf element such as
        // title gets exactly its own text.
        sb = new StringBuffer();
        createRssItemIfIsEntry(localName);
    }

    private void createRssItemIfIsEntry(String localName) {
        if (localName.equalsIgnoreCase("item")) {
            rssItem = new RssItem();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        setRssItemProperties(localName);
        addRssToResultSetIfIsItem(localName);
    }

    private void addRssToResultSetIfIsItem(String localName) {
        if (localName.equalsIgnoreCase("item")) {
            result.add(rssItem);
        }
    }
    
    private void addUrlIfImageExists() {
    	if(rssItem != null){
    		String img = getFirstImageByRegex(); 
    		String url = getImageSrcAttribute(img);
    		rssItem.setImageUrl(url);
    	}
    }
    
    private String getFirstImageByRegex(){
    	return match("<img.*/>", rssItem.getDescription());
    }
    
    private String getImageSrcAttribute(String img){
    	return match("http[:a-zA-Z0-9/\\.\\?=_-]*", img);
    }
    
    private String match(String regex, String source){
    	Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(source);
		// An empty string means no match. When no image is found, the second search runs on "" and
		// also yields "", so the stored URL is empty.
		return matcher.find() ? matcher.group(0) : "";
    }
    
    private void setRssItemProperties(String localName) {
        if (rssItem != null) {
            if (localName.equalsIgnoreCase("title")) {
                rssItem.setTitle(sb.toString());
            } else if (localName.equalsIgnoreCase("link")) {
                rssItem.setLink(sb.toString());
            } else if (localName.equalsIgnoreCase("description")) {
                rssItem.setDescription(sb.toString());
                addUrlIfImageExists();
            } else if (localName.equalsIgnoreCase("pubdate")) {
                rssItem.setPubDate(sb.toString());
            } else if (localName.equalsIgnoreCase("category")) {
                rssItem.setCategory(sb.toString());
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // A parser may deliver one element's text in several calls, so the text is appended rather
        // than replaced.
        sb.append(new String(ch, start, length));
    }

}
