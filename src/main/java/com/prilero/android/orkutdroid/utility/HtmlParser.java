/*
 * Turns an HTML fragment into a list of HtmlComponent records and then into Android views inside a
 * LinearLayout. buildComponents picks one of two builders. Components scans the tags one by one
 * and splits the markup into text runs, images and video thumbnails. WVComponents keeps the
 * markup, rewrites a few tags and wraps the whole fragment into one complete page for a WebView.
 * render then creates one view per record, and taps on those views go through shared listeners
 * that decode the stored URL and pass it to the activity's jumpTo.
 */
package com.prilero.android.orkutdroid.utility;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.OrkutBaseActivity;
import com.prilero.android.orkutdroid.adapter.BitmapTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlParser {

    /**
     * Kind of view render creates for a component: IMAGE, YOUTUBE and TEXT come from Components,
     * and WEBVIEW comes only from WVComponents.
     */
    private static enum HtmlType {
        TEXT, IMAGE, YOUTUBE, WEBVIEW;
    }

    /**
     * Plain record filled by the builders and read by render; which fields are set depends on
     * type.
     */
    public static final class HtmlComponent {
        /**
         * Pixel size given to LinearLayout.LayoutParams for image and video components, taken from
         * the tag's width and height attributes or from a default.
         */
        public int width;
        public int height;
        /**
         * Drawable id shown instead of a downloaded image; zero means imageUrl is fetched, which
         * render checks with c.resource == 0.
         */
        public int resource;
        public HtmlType type;
        public String text;
        /**
         * Tap target: for TEXT it makes the text blue and clickable, and for IMAGE it replaces
         * imageUrl as the target.
         */
        public String link;
        public String imageUrl;
    }

    /**
     * Tag-by-tag scanner that keeps the pending text, pending link and skip state in fields, so
     * each instance should serve a single build call.
     */
    private static class Components {
        /**
         * Group 1 is the quoted href value; the greedy .* makes the last href= in the tag win.
         */
        private static final Pattern HREF_REGEX =
                Pattern.compile("a.*href\\s*=\\s*\"([^\"]*)\"");
        private static final Pattern IMG_REGEX =
                Pattern.compile("img.*src\\s*=\\s*\"([^\"]*)\"");
        /**
         * Only iframes whose src starts with the plain http embed address match; group 1 is that
         * whole src, including any query string.
         */
        private static final Pattern YOUTUBE_REGEX =
                Pattern.compile("iframe.+src\\s*=\\s*\"(http://www.youtube.com/embed/[^\"]+)\"");
        /**
         * Matches anchors whose href is javascript:void(0); and whose onclick calls
         * _linkInterstitial; group 1 is the quoted argument of that call.
         */
        private static final Pattern INTERSTITIAL_REGEX =
                Pattern.compile("a\\s+.*href\\s*=\\s*\"javascript:void\\(0\\);\".*\\s*" +
                        "onclick\\s*=\\s*\"_linkInterstitial\\('(.*)'\\);*.");
        /**
         * Group 1 is the digits of a quoted width attribute, and the leading greedy .* makes the
         * last one in the tag win; HEIGHT_REGEX works the same way.
         */
        protected static final Pattern WIDTH_REGEX =
                Pattern.compile(".*width\\s*=\\s*\\\"(\\d+)\\\"");
        protected static final Pattern HEIGHT_REGEX =
                Pattern.compile(".*height\\s*=\\s*\\\"(\\d+)\\\"");

        /**
         * Tracks nesting while a block is dropped: count starts at 1 for the opening tag, rises on
         * each nested opening tag and falls on each closing one.
         */
        protected static final class SkipTag {
            private String close;
            private String open;
            private int    count;

            /**
             * Returns null for a self-closing tag such as script src="a.js"/, since no closing tag
             * will follow and nothing should be skipped.
             */
            public static SkipTag create(final String tag, final String open, final String close) {
                return (tag.endsWith("/") ? null : new SkipTag(open, close));
            }

            private SkipTag(final String open, final String close) {
                this.open = open;
                this.close = close;
                this.count = 1;
            }

            /**
             * Returns true when the closing tag that balances the first opening tag is seen. For
             * div, the tags div, /div, /div take count from 1 to 2, 1 and 0, and the last call
             * returns true. Openings are found with startsWith, but a closing tag must equal close
             * exactly.
             */
            public final boolean done(final String tag) {
                if (close.equals(tag)) {
                    --count;
                    if (count == 0) {
                        return true;
                    }
                } else if (tag.startsWith(open)) {
                    ++count;
                }
                return false;
            }
        }

        protected final String                  html;
        protected final List<HtmlComponent>     components;
        /**
         * Non-null while the scanner is inside a dropped block; tags are then only fed to done,
         * and no text is collected.
         */
        protected       SkipTag                 skipTag;
        /**
         * Raw text collected since the last flush; addText turns it into a TEXT component.
         */
        protected       StringBuilder           textBuilder;
        /**
         * Href of the latest anchor, held for the next text or image component; whichever takes it
         * clears it.
         */
        private         String                  link = null;

        public Components(final String html) {
            this.components = new ArrayList<HtmlComponent>();
            this.textBuilder = new StringBuilder();
            this.html = html;
        }

        /**
         * Flushes the pending text: entities are decoded, bracket codes are removed and runs of
         * whitespace are collapsed to one space. For example, "Hi &amp;  [b]you[/b]" becomes "Hi &
         * you". An empty result adds nothing and leaves link pending for the next component.
         */
        private void addText() {
            if (textBuilder.length() != 0) {
                String text = removeTags(decodeUrlEntities(textBuilder.toString()));
                this.textBuilder = new StringBuilder();
                text = SPACES_REGEX.matcher(text).replaceAll(" ");
                if (!text.equals("")) {
                    HtmlComponent component = new HtmlComponent();
                    component.type = HtmlType.TEXT;
                    component.link = link;
                    link = null;
                    component.text = text;
                    components.add(component);
                }
            }
        }

        /**
         * Flushes text gathered before a non-text component first, so components stay in document
         * order.
         */
        private void addComponent(final HtmlComponent component) {
            addText();
            components.add(component);
        }

        /**
         * For each tag, the text since the previous tag is appended to the buffer, and the tag
         * then decides whether to flush, add a line break, start a skipped block or add an image
         * or video. Null or empty input returns the empty list.
         */
        public List<HtmlComponent> build() {
            if (Utilities.isNullOrEmpty(html)) {
                return components;
            }
            // The appended closing html tag gives one last /html match, so text after the final
            // real tag is still collected and flushed.
            final Matcher matcher = TAG_REGEX.matcher(html + "</html>");
            int index = 0;
            this.skipTag = null;
            while (matcher.find()) {
                // Entities are decoded first, so attributes quoted with &quot; still match the
                // patterns.
                final String tag = decodeUrlEntities(matcher.group(1));
                if (skipTag != null) {
                    if (skipTag.done(tag)) {
                        skipTag = null;
                        // When a skipped block ends, index jumps past its closing tag, so the
                        // dropped content never reaches the text buffer.
                        index = matcher.end();
                    }
                    continue;
                }
                final String text = html.substring(index, matcher.start());
                index = matcher.end();
                if (!text.equals("")) {
                    textBuilder.append(text);
                }
                // Closing an anchor ends the linked text, so the buffer is flushed while link is
                // still set.
                if (tag.equals("/a") || tag.equals("/html")) {
                    addText();
                } else if (tag.equals("/div") || tag.equals("br") || tag.equals("/li") ||
                            tag.equals("/td") || tag.equals("/title")) {
                    textBuilder.append('\n');
                } else if (tag.startsWith("div id=\"flashDiv")) {
                    skipTag = SkipTag.create(tag, "div", "/div");
                    HtmlComponent component = new HtmlComponent();
                    component.type = HtmlType.IMAGE;
                    component.resource = R.drawable.noflash;
                    component.width = 100;
                    component.height = 100;
                    addComponent(component);
                } else if (tag.startsWith("script")) {
                    addText();
                    skipTag = SkipTag.create(tag, "script", "/script");
                } else {
                    // Interstitial anchors are checked first because they also carry
                    // href="javascript:void(0);", which HREF_REGEX would otherwise capture as the
                    // link.
                    String link = parseInterstitialLink(tag);
                    if (link != null) {
                        // Text before the anchor is flushed first so it does not take the new
                        // link.
                        addText();
                        this.link = link;
                        continue;
                    }
                    Matcher m = HREF_REGEX.matcher(tag);
                    link = (m.find() ? m.group(1) : null);
                    if (link != null) {
                        addText();
                        this.link = link;
                        continue;
                    }
                    m = IMG_REGEX.matcher(tag);
                    link = (m.find() ? m.group(1) : null);
                    if (link != null) {
                        // Images whose URL contains "smiley" are dropped entirely. Other images
                        // take any pending link, so an image inside an anchor opens that link on
                        // tap.
                        if (!link.contains("smiley")) {
                            HtmlComponent component = new HtmlComponent();
                            component.type = HtmlType.IMAGE;
                            if (this.link != null) {
                                component.link = this.link;
                                this.link = null;
                            }
                            component.imageUrl = link;
                            component.width = getIntValue(tag, WIDTH_REGEX, 100);
                            component.height = getIntValue(tag, HEIGHT_REGEX, 100);
                            addComponent(component);
                        }
                        continue;
                    }
                    link = parseYouTubeLink(tag);
                    if (link != null) {
                        HtmlComponent component = new HtmlComponent();
                        component.type = HtmlType.YOUTUBE;
                        String t = link.replace(
                                "http://www.youtube.com/embed/",
                                ""
                        );
                        int pos = t.indexOf('?');
                        if (pos >= 0) {
                            t = t.substring(0, pos);
                        }
                        t =	"http://img.youtube.com/vi/" + t + "/0.jpg";
                        component.imageUrl = t;
                        component.link = link;
                        component.width = getIntValue(tag, WIDTH_REGEX, 140);
                        component.height = getIntValue(tag, HEIGHT_REGEX, 92);
                        addComponent(component);
                        continue;
                    }
                    // Other iframes are dropped with their contents; any remaining tag is ignored
                    // and only its surrounding text is kept.
                    if (tag.startsWith("iframe")) {
                        addText();
                        skipTag = SkipTag.create(tag, "iframe", "/iframe");
                    }
                }
            }
            return components;
        }

        /**
         * Returns group 1 as an int, or defaultValue when there is no match or the digits overflow
         * int and parseInt throws.
         */
        protected static int getIntValue(final String text, final Pattern pattern, final int defaultValue) {
            Matcher m = pattern.matcher(text);
            try {
                if (m.find()) {
                    return Integer.parseInt(m.group(1));
                }
            } catch (final NumberFormatException e) {
            }
            return defaultValue;
        }

        protected static String parseInterstitialLink(final String text) {
            Matcher m = INTERSTITIAL_REGEX.matcher(text);
            return (m.find() ? m.group(1) : null);
        }

        protected static String parseYouTubeLink(final String text) {
            Matcher m = YOUTUBE_REGEX.matcher(text);
            return (m.find() ? m.group(1) : null);
        }
    }

    /**
     * Builds a single WEBVIEW component from the whole fragment instead of splitting it into
     * separate views.
     */
    private static final class WVComponents extends Components {
        private static final Pattern HTML_OPEN = Pattern.compile("<html[^>]*>");
        private static final Pattern HTML_CLOSE = Pattern.compile("</html[^>]*>");
        private static final Pattern HEAD_OPEN = Pattern.compile("<head[^>]*>");
        private static final Pattern HEAD_CLOSE =Pattern.compile("</head[^>]*>");
        private static final Pattern BODY_OPEN = Pattern.compile("<body[^>]*>");

        public WVComponents(final String html) {
            super(html);
        }

        // Interstitial links become plain links, YouTube iframes become linked
        // thumbnails and flash blocks are skipped; other tags are kept as they are.
        private String getTag(final String tag, final String rawTag) {
            String link = parseInterstitialLink(tag);
            if (link != null) {
                return "<a href=" + link + ">";
            }
            link = parseYouTubeLink(tag);
            if (link != null) {
                String t = link.replace("http://www.youtube.com/embed/", "");
                int pos = t.indexOf('?');
                if (pos >= 0) {
                    t = t.substring(0, pos);
                }
                t = "http://img.youtube.com/vi/" + t + "/0.jpg";
                return "<a href=" + link + "><img src=" + t + " width=\""
                        + getIntValue(tag, WIDTH_REGEX, 140) + "\" height=\""
                        + getIntValue(tag, HEIGHT_REGEX, 92) + "\"/></a>";
            }
            if (tag.startsWith("div id=\"flashDiv")) {
                // Setting skipTag here is a side effect: build then drops everything up to the
                // matching /div, while a self-closing flash div removes only itself.
                skipTag = SkipTag.create(tag, "div", "/div");
                return "";
            }
            return rawTag;
        }

        @Override
        public List<HtmlComponent> build() {
            if (Utilities.isNullOrEmpty(html)) {
                return components;
            }
            Matcher matcher = TAG_REGEX.matcher(html);
            int index = 0;
            while (matcher.find()) {
                String tag = decodeUrlEntities(matcher.group(1));
                if (skipTag != null) {
                    if (skipTag.done(tag)) {
                        skipTag = null;
                    }
                    // index moves past every skipped tag, so neither the block's content nor its
                    // closing tag is copied.
                    index = matcher.end();
                    continue;
                }
                textBuilder.append(html.substring(index, matcher.start()));
                textBuilder.append(
                    getTag(tag, matcher.group(0))
                );
                index = matcher.end();
            }
            // If the fragment ends inside a skipped block, the trailing text belongs to that block
            // and is dropped.
            if (skipTag == null) {
                textBuilder.append(html.substring(index));
            }
            HtmlComponent component = new HtmlComponent();
            component.type = HtmlType.WEBVIEW;
            String wvText = textBuilder.toString();
            Matcher open = HTML_OPEN.matcher(wvText);
            // A fragment without an html element is wrapped, and the matcher is rerun so that
            // open.end() points into the new string.
            if (!open.find()) {
                wvText = "<html>" + wvText + "</html>";
                open = HTML_OPEN.matcher(wvText);
                open.find();
            }
            Matcher opened = HEAD_OPEN.matcher(wvText);
            // A missing head is inserted right after the opening html tag; the matcher is rerun
            // for the same reason.
            if (!opened.find()) {
                wvText = wvText.substring(0, open.end()) +
                                "<head></head>" +
                                wvText.substring(open.end());
                opened = HEAD_OPEN.matcher(wvText);
                opened.find();
            }
            // A UTF-8 content-type meta tag and a style that zeroes every element's margin and
            // padding are placed first inside head.
            wvText = wvText.substring(0, opened.end()) +
                  "<meta http-equiv=\"Content-Type\" " +
                  "content=\"text/html; charset=utf-8\">" +
                  "<style>* {margin:0;padding:0;}</style>" +
                  wvText.substring(opened.end());
            open = BODY_OPEN.matcher(wvText);
            // A fragment that already has a body is used as it is.
            if (open.find()) {
                component.text = wvText;
            }
            else {
                // Without a closing head tag there is no place to open body, so the text is used
                // unwrapped.
                Matcher close = HEAD_CLOSE.matcher(wvText);
                if (!close.find()) {
                    component.text = wvText;
                }
                else {
                    // body opens right after /head, everything from the first closing html tag on
                    // is cut off, and body and html are closed at the end. For example, "Hi"
                    // becomes <html><head>meta and style</head><body>Hi</body></html>.
                    wvText = wvText.substring(0, close.end()) +
                             "<body>" +
                              wvText.substring(close.end());
                    close = HTML_CLOSE.matcher(wvText);
                    if (close.find()) {
                        wvText = wvText.substring(0, close.start());
                    }
                    component.text = wvText + "</body></html>";
                }
            }
            components.add(component);
            return components;
        }
    }

    /**
     * Handles every link tapped in a WebView: the URL is decoded (octal escapes, then percent
     * escapes, then entities), stripped of tags and of the interstitial prefix, and passed to
     * jumpTo. Returning true stops the WebView from loading the URL itself. The cast fails unless
     * the WebView was built with an OrkutBaseActivity, as render does.
     */
    private final static WebViewClient webViewClient =  new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Context context = view.getContext();
            OrkutBaseActivity a = (OrkutBaseActivity) context;
            String interstitialURL =
                decodeUrlEntities(
                    decodeRadix(HEXA_REGEX, 16,
                        decodeRadix(OCTAL_REGEX, 8, url))
                );
            interstitialURL = TAG_REGEX.matcher(interstitialURL).replaceAll("");
            interstitialURL = interstitialURL.replaceFirst(
                "http://localhost/Interstitial\\?u=", ""
            );
            a.jumpTo(interstitialURL);
            return true;
        }
    };

    /**
     * Applies the same decoding to the URL stored under the key_url view tag; every image,
     * thumbnail and linked text view uses it.
     */
    private final static View.OnClickListener jumpTo =  new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Context context = v.getContext();
            OrkutBaseActivity a = (OrkutBaseActivity) context;
            String interstitialURL =
                decodeUrlEntities(
                    decodeRadix(HEXA_REGEX, 16,
                        decodeRadix(OCTAL_REGEX, 8,
                                (String) v.getTag(R.string.key_url)))
                );
            interstitialURL = TAG_REGEX.matcher(interstitialURL).replaceAll("");
            interstitialURL = interstitialURL.replaceFirst(
                "http://localhost/Interstitial\\?u=", ""
            );
            a.jumpTo(interstitialURL);
        }
    };

    private static final Pattern TAG_REGEX = Pattern.compile("<([^>]*)>");
    /**
     * A backslash followed by one to three octal digits, so \101 decodes to A; HEXA_REGEX does the
     * same with %41.
     */
    private static final Pattern OCTAL_REGEX = Pattern.compile("\\\\([0-7]{1,3})");
    private static final Pattern HEXA_REGEX = Pattern.compile("%([0-9a-fA-F]{2})");
    /**
     * Runs of two or more whitespace characters, collapsed to one space by addText.
     */
    private static final Pattern SPACES_REGEX = Pattern.compile("\\s{2,}");

    public static void render(
            final OrkutBaseActivity context,
            final LinearLayout layout,
            final String html
    ) {
        render(context, layout, buildComponents(html));
    }

    /**
     * Clears the layout and adds one view per component in list order. Images and thumbnails show
     * the nophoto drawable until BitmapTask loads imageUrl.
     */
    public static void render(
            final OrkutBaseActivity context,
            final LinearLayout layout,
            final List<HtmlComponent> components
    ) {
        layout.removeAllViews();
        for (HtmlComponent c: components) {
            switch (c.type) {
                case IMAGE:
                    ImageView imageView = new ImageView(context);
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ScaleType.CENTER_CROP);
                    if (c.resource > 0) {
                        imageView.setImageResource(c.resource);
                    }
                    else {
                        // The plain tag holds the image URL, and key_url holds the tap target: the
                        // link if the image sat in an anchor, otherwise the image URL itself.
                        imageView.setTag(c.imageUrl);
                        imageView.setTag(
                                R.string.key_url,
                                c.link == null ? c.imageUrl : c.link
                        );
                        imageView.setOnClickListener(jumpTo);
                    }
                    LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(
                            c.width, c.height);
                    lp.setMargins(0, 5, 0, 5);
                    if (c.resource == 0) {
                        imageView.setImageResource(R.drawable.nophoto);
                        new BitmapTask(context, c.imageUrl, imageView).execute();
                    }
                    else {
                        imageView.setImageResource(c.resource);
                    }
                    layout.addView(imageView, lp);
                    break;
                case YOUTUBE:
                    ImageView thumbnailView = new ImageView(context);
                    thumbnailView.setAdjustViewBounds(true);
                    thumbnailView.setScaleType(ScaleType.CENTER_CROP);
                    thumbnailView.setTag(c.imageUrl);
                    thumbnailView.setTag(R.string.key_url, c.link);
                    thumbnailView.setOnClickListener(jumpTo);
                    lp =
                        new LinearLayout.LayoutParams(
                            c.width, c.height);
                    lp.setMargins(0, 5, 0, 5);
                    layout.addView(thumbnailView, lp);
                    thumbnailView.setImageResource(R.drawable.nophoto);
                    new BitmapTask(context, c.imageUrl, thumbnailView).execute();
                    break;
                case TEXT:
                    // Trimmed here because addText keeps leading and trailing spaces and newlines.
                    String text = c.text.trim();
                    TextView v = new TextView(context);
                    v.setTextSize(14.0f);
                    // Linked text gets a single click target, while plain text gets Linkify so
                    // that URLs, addresses and numbers inside it become tappable.
                    if (c.link != null) {
                        v.setTextColor(Color.BLUE);
                        v.setText(text);
                        v.setTag(R.string.key_url, c.link);
                        v.setOnClickListener(jumpTo);
                    }
                    else {
                        v.setTextColor(Color.DKGRAY);
                        v.setText(text);
                        Linkify.addLinks(v, Linkify.ALL);
                    }
                    layout.addView(v);
                    break;
                case WEBVIEW:
                    WebView wv = new WebView(context);
                    WebSettings settings = wv.getSettings();
                    // JavaScript, plugins and file access are turned off; plugin state is also set
                    // on API 8 and later, where that setting exists.
                    settings.setJavaScriptEnabled(false);
                    settings.setLoadsImagesAutomatically(true);
                    settings.setPluginsEnabled(false);
                    settings.setAllowFileAccess(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        settings.setPluginState(PluginState.OFF);
                    }
                    wv.setWebViewClient(webViewClient);
                    wv.clearCache(true);
                    layout.addView(wv);
                    // The fixed base URL lets relative links and image paths in the fragment
                    // resolve; a null encoding leaves the WebView default.
                    wv.loadDataWithBaseURL(
                        "http://www.orkut.com",
                        c.text,
                        "text/html",
                        null,
                        null
                    );
                    break;
            }
        }
    }

    /**
     * Utilities.useWebView picks the builder, which yields either one WEBVIEW component or a split
     * list.
     */
    public static List<HtmlComponent> buildComponents(final String html) {
        return (Utilities.useWebView()
                ? new WVComponents(html)
                : new Components(html))
               .build();
    }

    /**
     * Replaces each match with the char whose code is group 1 read in the given radix and copies
     * the text in between unchanged. With radix 8, a\101b becomes aAb. A match that fails to parse
     * is kept as written.
     */
    private static String decodeRadix(final Pattern pattern, final int radix, final String html) {
        StringBuilder s = new StringBuilder();
        Matcher matcher = pattern.matcher(html);
        int lastIndex = 0;
        while (matcher.find()) {
            s.append(html.substring(lastIndex, matcher.start()));
            lastIndex = matcher.end();
            try {
                s.append((char) Integer.parseInt(matcher.group(1), radix));
            } catch (NumberFormatException e) {
                s.append(matcher.group(0));
            }
        }
        s.append(html.substring(lastIndex));
        return(s.toString());
    }

    /**
     * Only these five entities are decoded. &amp; is decoded after &quot;, so "&amp;quot;" becomes
     * "&quot;", not a quote.
     */
    private static String decodeUrlEntities(final String html) {
        return(html.replaceAll("&#39;", "'")
                .replaceAll("&quot;", "\"")
                .replaceAll("&amp;", "&")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">"));
    }

    /**
     * Strips bracket formatting codes. Smiley codes must match exactly, while each color or style
     * name drops its opening form, with any text up to ] as in [link=...], and its closing form.
     * Matching is case-sensitive, so [B] and :D stay.
     */
    public static String removeTags(final String html) {
        String result = html;
        String[] omlSmileyTags = {
            "\\/\\)",
            "8\\)",
            ":\\(",
            ":\\)",
            ":d",
            ":o",
            ":p",
            ":x",
            ";\\)",
        };
        String[] omlTags = {
            "aqua",
            "b",
            "blue",
            "fuchsia",
            "gold",
            "gray",
            "green",
            "i",
            "lime",
            "link",
            "maroon",
            "navy",
            "olive",
            "orange",
            "pink",
            "purple",
            "red",
            "silver",
            "teal",
            "u",
            "violet",
            "yellow"
        };
        for (int i = 0; i < omlSmileyTags.length; ++i) {
            String tag = omlSmileyTags[i];
            String openTag = "\\[" + tag + "\\]";
            result = result.replaceAll(openTag, "");
        }
        for (int i = 0; i < omlTags.length; ++i) {
            String tag = omlTags[i];
            String openTag = "\\[" + tag + "[^\\]]*\\]";
            String closeTag = "\\[/" + tag + "\\]";
            result = result
                .replaceAll(openTag, "")
                .replaceAll(closeTag, "");
        }
        return result;
    }
}
