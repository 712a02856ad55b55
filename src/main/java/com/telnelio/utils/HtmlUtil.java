/*
 * Rewrites HTML fragments for display in a WebView, and decodes the links that the rewrite
 * produces. processRawHtml cleans raw markup with HtmlCleaner and runs the parseFor* passes in
 * order on one tree. Each pass finds nodes by XPath and rewrites URL attributes through
 * processUrl, which keeps only a path query value. Images and media become anchors built by
 * createLinkedImage, whose hrefs start with a fixed mock prefix followed by "?" and the media
 * path. When such a link is tapped, the is*Link tests recognise the prefix, and the get* helpers
 * cut the path after the last "?" and join it to a host to build the Intent or URL.
 */
package com.telnelio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.telnelio.activity.FullscreenWebviewActivity;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleHtmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class HtmlUtil {
	
	/**
	 * parseForLocalVideo matches this as a substring, so it keeps any href that contains "html"
	 * anywhere.
	 */
	private static final String HTML = "html";
	
	// HTML element tag types
	private static final String DIV_TAG = "div";
	private static final String IMAGE_TAG = "img";
	private static final String ANCHOR_TAG = "a";
	
	// HTML element xpaths
	private static final String SOUND_XPATH = "//a[@sound-url]";
	private static final String ANCHOR_XPATH = "//a";
	private static final String IMAGE_XPATH = "//img";
	private static final String LOCAL_VIDEO_XPATH = "//a[@amplifire-link='true']";
	private static final String TABLE_XPATH = "//table";
	private static final String FLASH_VIDEO_XPATH = "//object";
	private static final String FLASH_VIDEO_PARAM_XPATH = "//param[@name='flashvars']";
	private static final String FLASH_VIDEO_PARAM_XPATH_2 = "//param[@name='movie']";	
	private static final String JS_VIDEO_XPATH = "//div[@type='mp4']";
	private static final String JS_AUDIO_XPATH = "//span[@type='mp3']";
	/**
	 * Must match LINKED_IMAGE_CLASS exactly, because hideIntroImage uses it to find each anchor
	 * built by createLinkedImage.
	 */
	private static final String LINKED_IMAGE_XPATH = "//a[@class='amplifire-linked-image']";
	
	// HTML element attributes
	private static final String HREF_ATTRIBUTE = "href";
	private static final String SRC_ATTRIBUTE = "src";
	private static final String CLASS_ATTRIBUTE = "class";
	private static final String ONCLICK_ATTRIBUTE = "onclick";
	private static final String ALIGN_ATTRIBUTE = "align";
	private static final String ALT_ATTRIBUTE = "alt";
	private static final String ONLOAD_ATTRIBUTE = "onload";
	private static final String STYLE_ATTRIBUTE = "style";
	private static final String SOUND_URL_ATTRIBUTE = "sound-url";	
	private static final String JS_VIDEO_URL_ATTRIBUTE = "file";
	private static final String FLASH_VIDEO_URL_ATTRIBUTE = "value";	
	
	// Attribute values
	private static final String URL_FILTER = "[^?&]+[?&]path=([^&]+)(&.*)?";
	/**
	 * With URL_FILTER, replaceAll keeps only the value of the path query parameter. A string with
	 * no "path=" after a "?" or "&" is left unchanged.
	 */
	private static final String URL_REPLACE = "$1";
	private static final String PDF = ".pdf";
	private static final String LINKED_IMAGE_CLASS = "amplifire-linked-image";
	/**
	 * Removed from JS audio and JS video paths before they go into a link.
	 */
	private static final String JS_VIDEO_URL_REPLACE = "fileResources/";
	private static final String WHITE_SPACE = "&nbsp;";
	private static final String MOCK_PDF = ".pdf";
	
	/**
	 * The mock prefixes tag the links this class creates. Each ends in "?", so getImageIntent,
	 * getVideoIntent and getAudioUrl can cut the media path off after the last "?".
	 */
	private static final String MOCK_HOST = "http://test.com/";
	private static final String MOCK_IMAGE_FILE = MOCK_HOST + "image.jpg?";
	/**
	 * Also serves as the placeholder image src for audio links, as MOCK_VIDEO_FILE does for video.
	 */
	private static final String MOCK_AUDIO_FILE = "file:///android_asset/sound_holder.png?";
	private static final String MOCK_VIDEO_FILE = "file:///android_asset/video_holder.png?";
	
	// Utility methods
	// Extracts the "path" query value from the given attribute and stores it, prefixed with url, in newAttributeName
	private static String processUrl(TagNode element, String attributeName, String newAttributeName, final String url) {
		// The attribute must be present, because replaceAll is called on it directly. Example:
		// "/api/file?path=images/a.png&v=2" gives path "images/a.png". The onclick attribute is
		// removed even when the URL has no path query.
		final String urlAttribute = element.getAttributeByName(attributeName);
		final String path = urlAttribute.replaceAll(URL_FILTER, URL_REPLACE);
		element.addAttribute(newAttributeName, url + path);
		element.removeAttribute(ONCLICK_ATTRIBUTE);
		return path;
	}
	
	/**
	 * Rewrites the attribute in place, with no prefix.
	 */
	private static String processUrl(TagNode element, String attributeName) {
		return processUrl(element, attributeName, attributeName, "");
	}	
	
	/**
	 * Builds an anchor that holds one image. The class lets hideIntroImage remove it later, and
	 * the onload handler calls resizeImage, which addHtmlHeader defines.
	 */
	private static TagNode createLinkedImage(final String href, final String src) {
		TagNode linkNode = new TagNode(ANCHOR_TAG);
		linkNode.addAttribute(HREF_ATTRIBUTE, href);
		linkNode.addAttribute(CLASS_ATTRIBUTE, LINKED_IMAGE_CLASS);		
		TagNode imageNode = new TagNode(IMAGE_TAG);
		imageNode.addAttribute(ONLOAD_ATTRIBUTE, "resizeImage(this);");
		
		imageNode.addAttribute(SRC_ATTRIBUTE, src);
		linkNode.addChild(imageNode);
		return linkNode;
	}
	
	/**
	 * Walks every ancestor, not just the direct parent, comparing tag names case-insensitively.
	 */
	private static boolean isInsideAnchor(final TagNode node) {
		for (TagNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
			if (ANCHOR_TAG.equalsIgnoreCase(parent.getName())) return true;
		}
		return false;
	}
	
	// Node parsing methods

	public static void parseForAnchor(final TagNode rootNode) throws XPatherException {
		// Anchors without an href are left as they are (see processUrl).
		Object[] objects = rootNode.evaluateXPath(ANCHOR_XPATH);
		// Each href is reduced to its path value as processUrl describes.
		for(Object object : objects ) {
			TagNode element = (TagNode)object;
			if (element.getAttributeByName(HREF_ATTRIBUTE) == null) continue;
			processUrl(element, HREF_ATTRIBUTE);
		}
	}
	
	public static void parseForImage(final TagNode rootNode) throws XPatherException {
		Object[] objects = rootNode.evaluateXPath(IMAGE_XPATH);
		for(Object object : objects ) {
			TagNode imageNode = (TagNode)object;
			// The src is rewritten for every image, including images already inside an anchor;
			// those are otherwise left in place.
			String path = processUrl(imageNode, SRC_ATTRIBUTE);
			String alt = imageNode.getAttributeByName(ALT_ATTRIBUTE);
			// The image is wrapped only when no anchor encloses it.
			if (!isInsideAnchor(imageNode)) {
				// The original image is dropped and a new linked image is appended as the parent's
				// last child. It therefore moves after its former siblings and keeps only its src.
				TagNode parentNode = imageNode.getParent();
				parentNode.removeChild(imageNode);
				// The caption falls back from alt to title, then to an empty string.
				if (alt == null || alt.equals("")) {
					alt = imageNode.getAttributeByName("title");
					if (alt == null || alt.equals("")) {
						alt = "";
					}
				}
				// Example: src "/api/file?path=images/a.png" with alt "Chart" gives href
				// MOCK_IMAGE_FILE + "images/a.png&alt=Chart", which getImageIntent later splits
				// back into path and title.
				final TagNode linkNode = createLinkedImage(MOCK_IMAGE_FILE + path + "&" + ALT_ATTRIBUTE + "=" + alt, path);
				parentNode.addChild(linkNode);
			}
		}
	}

	/**
	 * Removes align from every table, nested tables included.
	 */
	public static void parseForTable(final TagNode rootNode) throws XPatherException {
		Object[] objects = rootNode.evaluateXPath(TABLE_XPATH);
		for(Object object : objects ) {			
			TagNode tableNode = (TagNode)object;
			tableNode.removeAttribute(ALIGN_ATTRIBUTE);
		}
	}	
	
	/**
	 * Wraps the fragment in the same page shell as addHtmlHeader but with an empty header slot. It
	 * removes each linked image and returns the whole serialized page.
	 */
	public static String hideIntroImage(final String html) {
		String resultHtml = "";
		try {
			HtmlCleaner cleaner = new HtmlCleaner();
			// The header slot is empty, so this page has no resizeImage script.
			TagNode rootNode = cleaner.clean(String.format("<html><head><style>@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/Helvetica Neue.ttf\")} body { font-family: MyFont; }</style>%s</head><body style=\"margin: 0 0 0 0;\">%s</body></html>", "", html));			
			final Object[] linkedImageElements = rootNode.evaluateXPath(LINKED_IMAGE_XPATH);			
			for ( Object object : linkedImageElements) {
				final TagNode linkedImageElement = (TagNode)object; 
				linkedImageElement.getParent().removeChild(linkedImageElement);
			}				
			CleanerProperties props = new CleanerProperties();
			props.setOmitXmlDeclaration(true);
			SimpleHtmlSerializer htmlSerializer = new SimpleHtmlSerializer(props);
			// The XML declaration is omitted, so the output begins with the markup itself.
			resultHtml = htmlSerializer.getAsString(rootNode);
			Log.e("HtmlUtil", resultHtml);
		} catch (XPatherException exception) {
			Log.e("HtmlUtil", exception.getMessage());
			// On an XPath error the input comes back unchanged, without the page shell.
			return html;
		}		
		return resultHtml;
	}	
	
	/**
	 * Removes every linked image from an already cleaned page, like hideIntroImage(String), and
	 * returns the same node.
	 */
	public static TagNode hideIntroImage(final TagNode rootNode) throws XPatherException {
		// Here XPath errors reach the caller, whereas the String overload catches them and returns
		// its input.
		final Object[] linkedImageElements = rootNode.evaluateXPath(LINKED_IMAGE_XPATH);
		for (Object object : linkedImageElements) {
			final TagNode linkedImageElement = (TagNode) object;
			linkedImageElement.getParent().removeChild(linkedImageElement);
		}
		return rootNode;
	}

	// Utility methods for audio and video linking
	
	private static void parseForAudio(final Context context, final TagNode rootNode) throws XPatherException {		
		// Each anchor with a sound-url gets an href of MOCK_AUDIO_FILE plus the sound's path,
		// replacing any existing href.
		Object[] objects = rootNode.evaluateXPath(SOUND_XPATH);
		for(Object object : objects ) {
			TagNode element = (TagNode)object;
			processUrl(element, SOUND_URL_ATTRIBUTE, HREF_ATTRIBUTE, MOCK_AUDIO_FILE);
			// An anchor whose only text is a non-breaking-space entity or a single space would
			// show nothing. Its content is therefore replaced with the audio placeholder image,
			// padded on both sides.
			if (element.getText().toString().equals(WHITE_SPACE) || element.getText().toString().equals(" ")) {
				element.removeAllChildren();
				TagNode imageNode = new TagNode(IMAGE_TAG);
				imageNode.addAttribute(SRC_ATTRIBUTE, MOCK_AUDIO_FILE);
				imageNode.addAttribute(STYLE_ATTRIBUTE, "padding-left: 5px; padding-right: 5px;");
				element.addChild(imageNode);
			}
		}
	}	
	
	public static void parseForJsAudio(final Context context, final TagNode rootNode) throws XPatherException {
		Object[] objects = rootNode.evaluateXPath(JS_AUDIO_XPATH);
		for(Object object : objects ) {
			final TagNode jsMediaNode = (TagNode)object;
			// Spans without a file attribute are skipped, because processUrl needs the attribute.
			if (jsMediaNode.getAttributeByName(JS_VIDEO_URL_ATTRIBUTE) == null) continue;
			final String path = processUrl(jsMediaNode, JS_VIDEO_URL_ATTRIBUTE);
			// Example: file "/get?path=fileResources/clip.mp3" gives href MOCK_AUDIO_FILE +
			// "clip.mp3". The file attribute itself keeps "fileResources/clip.mp3".
			final String url = MOCK_AUDIO_FILE + path.replace(JS_VIDEO_URL_REPLACE, "");
			// The link is appended inside the span, after its existing content, and shows the
			// audio placeholder.
			TagNode linkNode = createLinkedImage(url, MOCK_AUDIO_FILE);
			jsMediaNode.addChild(linkNode);			
		}
	}
	
	public static void parseForFlashVideo(final TagNode rootNode) throws XPatherException {
		Object[] objects = rootNode.evaluateXPath(FLASH_VIDEO_XPATH);
		for(Object object : objects ) {			
			TagNode embedNode = (TagNode)object;
			Object[] embedParamNodes = embedNode.evaluateXPath(FLASH_VIDEO_PARAM_XPATH);
			// Prefers the flashvars param and falls back to the movie param. Objects with
			// neither are left as they are.
			if (embedParamNodes.length == 0) {
				embedParamNodes = embedNode.evaluateXPath(FLASH_VIDEO_PARAM_XPATH_2);
			}
			if (embedParamNodes.length == 0) continue;
			// Only the first matching param is rewritten, and its value becomes the bare path.
			TagNode embedParamNode = (TagNode)embedParamNodes[0];
			final String path = processUrl(embedParamNode, FLASH_VIDEO_URL_ATTRIBUTE);			
			TagNode parentNode = embedNode.getParent();
			// The whole object element is replaced by a video link appended at the end of its
			// parent. For example, value "/f?path=videos/intro.mp4" gives href MOCK_VIDEO_FILE +
			// "videos/intro.mp4".
			parentNode.removeChild(embedNode);
			TagNode linkNode = createLinkedImage(MOCK_VIDEO_FILE + path , MOCK_VIDEO_FILE);
			parentNode.addChild(linkNode);	
		}
	}
	
	public static void parseForJsVideo(final TagNode rootNode) throws XPatherException {
		Object[] objects = rootNode.evaluateXPath(JS_VIDEO_XPATH);
		for(Object object : objects ) {
			final TagNode jsMediaNode = (TagNode)object;
			if (jsMediaNode.getAttributeByName(JS_VIDEO_URL_ATTRIBUTE) == null) continue;
			final String path = processUrl(jsMediaNode, JS_VIDEO_URL_ATTRIBUTE);
			// Works like parseForJsAudio but for mp4 divs, using the video prefix and placeholder.
			final String url = MOCK_VIDEO_FILE + path.replace(JS_VIDEO_URL_REPLACE, "");
			final TagNode linkNode = createLinkedImage(url, MOCK_VIDEO_FILE);
			jsMediaNode.addChild(linkNode);
		}
	}
	
	public static void parseForLocalVideo(final TagNode rootNode) throws XPatherException {
		Object[] objects = rootNode.evaluateXPath(LOCAL_VIDEO_XPATH);
		for(Object object : objects ) {
			final TagNode node = (TagNode)object;
			String attr = node.getAttributeByName(HREF_ATTRIBUTE);
			// The href must be present. Hrefs containing ".pdf" or "html" stay as they are; others
			// become MOCK_VIDEO_FILE plus their path, so isVideoLink recognises them.
			if (!attr.contains(PDF) && !attr.contains(HTML)) {
				processUrl(node, HREF_ATTRIBUTE, HREF_ATTRIBUTE, MOCK_VIDEO_FILE);
			}
		}
	}	
	
	public static String addHtmlHeader(final Context context, final String html) {
		// Defines resizeImage, which each image from createLinkedImage calls on load. With a
		// 400px-wide window, maxW is 380 and maxH is 740, so a wider image is set to 90% width and
		// a taller one to 740px height.
		final String header = "<script type='text/javascript'>\n<!--\nfunction resizeImage(image) {\n var maxW = window.innerWidth - 20;\n var maxH = maxW * 2 - 20;\n if (image.width > maxW) {\n image.style.width = '90%';\n image.style.height = 'auto';\n }\n if (image.height > maxH) {\n image.style.width = 'auto';\n image.style.height = maxH + 'px';\n } \n }\n-->\n</script>";
		// The body has no margin, and the font is loaded from the app's assets.
		return String.format("<html><head><style>@font-face { font-family: MyFont; src: url(\"file:///android_asset/fonts/Helvetica Neue.ttf\")} body { font-family: MyFont; }</style>%s</head><body style=\"margin: 0 0 0 0;\">%s</body></html>", header, html);		
	}	

	public static String processRawHtml(final Context context, final String rawHtml) {
		// Both null and the literal text "null" give null.
		if (rawHtml == null || rawHtml.equals("null")) return null;
		CleanerProperties props = new CleanerProperties();
		props.setOmitXmlDeclaration(true);
		HtmlCleaner cleaner = new HtmlCleaner();		
		// The cleaner returns a root html node, and each pass below edits that one tree in place.
		final TagNode rootNode = cleaner.clean(rawHtml);
		try {
			parseForAnchor(rootNode);
			parseForImage(rootNode);
			parseForAudio(context, rootNode);
			parseForJsAudio(context, rootNode);
			parseForFlashVideo(rootNode);
			parseForJsVideo(rootNode);
			parseForTable(rootNode);
		} catch (XPatherException ex) {
			// An XPath error stops the remaining passes, but the tree as changed so far is still
			// serialized.
			ex.printStackTrace();
		}
		SimpleHtmlSerializer htmlSerializer = new SimpleHtmlSerializer(props);
		return htmlSerializer.getAsString(rootNode);
	}
	
	/**
	 * True for links that start with the image prefix written by parseForImage.
	 */
	public static boolean isImageLink(final String url) {
		return url != null && url.startsWith(MOCK_IMAGE_FILE);
	}	
	
	/**
	 * Matches the links from the flash and JS video passes and from parseForLocalVideo; audio
	 * links use a different prefix.
	 */
	public static boolean isVideoLink(final String url) {
		return url != null && url.startsWith(MOCK_VIDEO_FILE);
	}

	/**
	 * Requires both a fixed media-player host string and a ".mp4" ending. getIndirectVideoUrl then
	 * keeps the part after the last "?".
	 */
	public static boolean isIndirectVideoLink(final String url) {
		return url != null && url.contains("mediaplayer.publisher.example") && url.endsWith(".mp4");
	}
	
	/**
	 * Matches ".pdf" anywhere in the URL, the query included.
	 */
	public static boolean isPDF(final String url) {
		return url != null && url.contains(PDF);
	}	
	
	public static Intent getImageIntent(final Context context, final String host, final String url) {
		// Example: MOCK_IMAGE_FILE + "images/a.png&alt=Chart" gives title "Chart" and URL host +
		// "images/a.png". Without "&alt=" the title is empty.
		final String altKey = "&" + ALT_ATTRIBUTE + "=";
		final int altIndex = url.indexOf(altKey);
		final String link = altIndex < 0 ? url : url.substring(0, altIndex);
		// With no "?", lastIndexOf gives -1 and the whole link is kept.
		final String suburl = link.substring(link.lastIndexOf("?") + 1);
		final String address = host + suburl;
		final Intent intent = new Intent(context, FullscreenWebviewActivity.class);
		intent.putExtra("EXTRA_WEBVIEW_TITLE_KEY", altIndex < 0 ? "" : url.substring(altIndex + altKey.length()));
		intent.putExtra("EXTRA_WEBVIEW_URL_KEY", address);
		return intent;
	}
	
	/**
	 * Adds the five keys to the given intent and returns that same intent for chaining.
	 */
	public static Intent putExtrasIntent(Intent intent,String courseKey, String curriculumKey, String chapterKey, String moduleKey, String assignmentKey){
		intent.putExtra("EXTRA_COURSE_KEY", courseKey);
		intent.putExtra("EXTRA_CURRICULUM_KEY", curriculumKey);
		intent.putExtra("EXTRA_CHAPTER_KEY", chapterKey);
		intent.putExtra("EXTRA_MODULE_KEY", moduleKey);
		intent.putExtra("EXTRA_ASSIGNMENT_KEY", assignmentKey);
		
		return intent;
	}
	
	/**
	 * With no "?" the whole URL is returned.
	 */
	public static String getIndirectVideoUrl(final String url) {
		return url.substring(url.lastIndexOf("?") + 1);
	}
	
	/**
	 * Builds an ACTION_VIEW intent with no target class, so the system picks an app for the data
	 * and type. The type may be null when getMimeType finds none.
	 */
	public static Intent getVideoIntent(final String host, final String url) {
		final String suburl = url.substring(url.lastIndexOf("?") + 1);
		final String address = host + suburl;
		final String type = getMimeType(address);
		Uri uri = Uri.parse(address);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent = intent.setDataAndType(uri, type);
		return intent;
	}
	
	/**
	 * Any URL containing ".mp3" counts, whatever its prefix.
	 */
	public static boolean isAudioLink(final String url) {
		return url != null && url.contains(".mp3");
	}
	
	/**
	 * Example: MOCK_AUDIO_FILE + "clip.mp3" gives host + "clip.mp3".
	 */
	public static String getAudioUrl(final String host, final String url) {
		return host + url.substring(url.lastIndexOf("?") + 1);
	}
	
	/**
	 * The type comes from the URL's file extension alone, and is null when MimeTypeMap knows no
	 * type for it.
	 */
	public static String getMimeType(String url) {
	      String type = null;
	      String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	      if (extension != null) {
	          type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	      }
	      return type;
	  }
	
}
