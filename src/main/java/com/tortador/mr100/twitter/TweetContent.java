package com.tortador.mr100.twitter;

/**
 * One tweet: its text and, optionally, the path of the picture or video it carries.
 */
public class TweetContent {

    private final String text;
    private final String mediaPath;

    /**
     * mediaPath may be null for a text-only tweet; toString then shows media=null.
     */
    public TweetContent(String text, String mediaPath) {
        this.text = text;
        this.mediaPath = mediaPath;
    }

    public String getText() {
        return text;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    @Override
    public String toString() {
        return "TweetContent{text=" + text + ", media=" + mediaPath + "}";
    }
}
