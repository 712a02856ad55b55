/*
 * Accumulates an HTML fragment in a single StringBuilder: init appends the styles and the opening
 * body tag, the add methods append sections in call order, close appends the closing tag and
 * getResult returns the text. Arguments go in verbatim through %s, so any markup in them is kept.
 */
package com.telnelio.utils;

public class HtmlFormBuilder {
	private static final String HTML_PREFIX = "<style>@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Helvetica Neue.ttf\")}"
			+ "body {font-family: MyFont;}"
			+ ".amp_title{color:black;font-weight:normal;padding:10px;}"
			+ ".amp_header{background:#D6D9E0;border-bottom:1px solid #000000;padding:10px;}"
			+ ".amp_body{font-family: MyFont;padding:10px;}"
			+ "</style>" 
			+ "<body style='margin: 0 0 0 0;'>";
	private final static String HTML_SUBFIX = "</body>";
	private static final String HEADER = "<p class='amp_title'>%s</p>";
	private static final String AMP_HEADER = "<div class='amp_header'>%s</div>";
	private static final String AMP_BODY = "<div class='amp_body'>%s</div>";
	private static final String BREAK_LINE = "</br>";

	/**
	 * Holds all appended text; nothing resets it, so one builder produces one document.
	 */
	private StringBuilder mStrBuilder;

	public HtmlFormBuilder() {
		mStrBuilder = new StringBuilder();
	}

	public void init() {
		mStrBuilder.append(HTML_PREFIX);
	}

	public void addTitle(String title) {
		mStrBuilder.append(String.format(HEADER, title));
	}

	public void addAmpHeader(String ampHeader) {
		mStrBuilder.append(String.format(AMP_HEADER, ampHeader));
	}

	public void addAmpBody(String ampBody) {
		mStrBuilder.append(String.format(AMP_BODY, ampBody));
	}
	
	public void addFreeContent(String content){
		mStrBuilder.append(content);
	}

	public void breakLine() {
		mStrBuilder.append(BREAK_LINE);
	}

	public void close() {
		mStrBuilder.append(HTML_SUBFIX);
	}

	/**
	 * Does not clear the buffer, so repeated calls return the same text plus any later additions.
	 */
	public String getResult() {
		return mStrBuilder.toString();
	}
}
