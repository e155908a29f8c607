/*
 * Turns plain URLs inside a piece of text into clickable link spans, each preceded by a link icon,
 * and wraps the surrounding plain text in default spans from a LinkSpanFactory. linkify calls
 * buildLinks, which sets aside any leading part that already carries ClickableSpans and finds URLs
 * in the rest with a regular expression. buildSpannedText then rebuilds the text in order: the
 * head, then plain segments alternating with links added by appendLink.
 */
package com.jalnelix.android.wdb.talk.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.ui.view.DrawableSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextLinkifier {

    /**
     * createSpan gets the matched URL of a link. createDefaultSpan is called once per plain
     * segment, and setting the same span object again moves it, so it should return a new span
     * each time.
     */
    public interface LinkSpanFactory {
        ClickableSpan createSpan(final String url);

        ClickableSpan createDefaultSpan();
    }

    /**
     * start and end index the scanned text, which excludes any head set aside in buildLinks.
     */
    static class UrlMatch {
        public int start;
        public int end;
        public String url;
    }
    public static CharSequence linkify(CharSequence text, String defaultUrl, LinkSpanFactory
            spanFactory) {
        SpannableBuilder builder = buildLinks(text, defaultUrl, spanFactory);
        // A null result from buildLinks counts as empty here, so the original text is returned
        // unchanged.
        return !TextUtils.isEmpty(builder) ? builder : text;
    }

    private static SpannableBuilder buildLinks(CharSequence text, String defaultUrl,
                                               LinkSpanFactory spanFactory) {
        ArrayList<UrlMatch> matches = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        CharSequence highlightText = null;

        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        SpannableBuilder builder = new SpannableBuilder(text);
        ClickableSpan[] clickableSpans = builder.getSpans(0, text.length(), ClickableSpan.class);
        try {
            // When the text already has clickable spans, everything up to the end of the last one
            // becomes the head and is kept as it is; only the text after it is scanned for URLs.
            if (clickableSpans.length > 0) {
                // Both bounds start at 0 and span starts are never negative, so the head always
                // begins at index 0.
                int minHighlightStart = 0, maxHighlightEnd = 0;
                for (int i = 0; i < clickableSpans.length; i++) {
                    ClickableSpan span = clickableSpans[i];
                    minHighlightStart = Math.min(minHighlightStart, builder.getSpanStart(span));
                    maxHighlightEnd = Math.max(maxHighlightEnd, builder.getSpanEnd(span));
                }
                CharSequence protect = text.subSequence(maxHighlightEnd, text.length());
                highlightText = text.subSequence(minHighlightStart, maxHighlightEnd);
                text = protect;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Pattern urlPattern = Pattern
                .compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
        Matcher matcher = urlPattern.matcher(text);
        while (matcher.find()) {
            UrlMatch urlMatch = new UrlMatch();
            urlMatch.start = matcher.start();
            urlMatch.end = matcher.end();
            urlMatch.url = matcher.group();
            // With a non-empty defaultUrl every link shows defaultUrl as its text, while the click
            // target stays the matched URL, which appendLink takes from UrlMatch.
            if (TextUtils.isEmpty(defaultUrl)) {
                urls.add(matcher.group());
            } else {
                urls.add(defaultUrl);
            }
            matches.add(urlMatch);
        }
        return buildSpannedText(highlightText, text, urls, matches, spanFactory);
    }

    static class SpannableBuilder extends SpannableStringBuilder {

        public SpannableBuilder() {
            super("");
        }

        public SpannableBuilder(CharSequence text) {
            super(text, 0, text.length());
        }


        /**
         * Routes the three-argument append through appendSpan, so empty text is skipped and no
         * span is set.
         */
        @Override
        public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
            return appendSpan(text, what, flags);
        }

        @Override
        public SpannableBuilder append(CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            int start = length();
            // Replacing at the current end appends; the cast holds because replace returns this
            // builder.
            return (SpannableBuilder) replace(start, start, text, 0, text.length());
        }

        public SpannableBuilder appendSpan(CharSequence text, Object what, int flags) {
            if (TextUtils.isEmpty(text)) {
                return this;
            }
            int start = length();
            append(text);
            // start is taken before the append, so the span covers exactly the newly added
            // characters.
            setSpan(what, start, length(), flags);
            return this;
        }

    }

    private static SpannableBuilder buildSpannedText(CharSequence headText, CharSequence
            spannableText,
                                                     List<String> urls,
                                                     List<UrlMatch> urlMatches, LinkSpanFactory
                                                             spanFactory) {
        SpannableBuilder builder = headText != null ? new SpannableBuilder(headText) : new SpannableBuilder();
        if (urls.size() > 0) {
            // With one match the result is plain prefix, link, plain suffix; the loop below
            // produces the same order for two or more matches.
            if (urls.size() == 1) {
                // plain text
                int spanStart = builder.length();
                builder.append(spannableText.toString().subSequence(0, urlMatches.get(0).start));
                // INCLUSIVE_EXCLUSIVE permits a zero-length span, which happens when a plain
                // segment is empty; EXCLUSIVE_EXCLUSIVE would throw there.
                builder.setSpan(spanFactory.createDefaultSpan(), spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                // link text
                appendLink(builder, urls.get(0), urlMatches.get(0), spanFactory);
                spanStart = builder.length();
                builder.append(spannableText.toString().subSequence(urlMatches.get(0).end, spannableText.length()));
                builder.setSpan(spanFactory.createDefaultSpan(), spanStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                // Example: matches at 4..10 and 15..20 in a text of length 25 give plain 0..4,
                // link, plain 10..15, link, plain 20..25. The first pass adds the prefix, each
                // pass but the last adds its link and the gap to the next match, and the last adds
                // its link and the suffix.
                for (int i = 0; i < urls.size(); i++) {
                    // 开头
                    if (i == 0) {
                        // plain text
                        String plainText = spannableText.toString().subSequence(0, urlMatches.get(i).start).toString();
                        int spanStart = builder.length();
                        builder.append(plainText);
                        int spanEnd = builder.length();
                        builder.setSpan(spanFactory.createDefaultSpan(), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    // 最后
                    if (i == urls.size() - 1) {
                        appendLink(builder, urls.get(i), urlMatches.get(i), spanFactory);
                        // plain text
                        String plainText = spannableText.toString().subSequence(urlMatches.get(i).end, spannableText.length()).toString();
                        int spanStart = builder.length();
                        builder.append(plainText);
                        int spanEnd = builder.length();
                        builder.setSpan(spanFactory.createDefaultSpan(), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    if (i != urls.size() - 1) {
                        // link text
                        appendLink(builder, urls.get(i), urlMatches.get(i), spanFactory);
                        String plainText = spannableText.toString().subSequence(urlMatches.get(i).end, urlMatches.get(i + 1).start).toString();
                        int spanStart = builder.length();
                        builder.append(plainText);
                        int spanEnd = builder.length();
                        builder.setSpan(spanFactory.createDefaultSpan(), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }

        } else {
            // With no URLs the whole scanned text gets one default span.
            builder.append(spannableText);
            builder.setSpan(spanFactory.createDefaultSpan(), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    private static void appendLink(SpannableBuilder builder, String text,
                                   UrlMatch match, LinkSpanFactory spanFactory) {
        // A one-character space carries the icon through DrawableSpan, so the icon is drawn in
        // place of that space before the link text.
        SpannableString linkPrefix = new SpannableString(" ");
        Drawable linkIcon = Globals.getApplication().getResources().getDrawable(R.drawable.wdb_talk_ic_link_blue);
        linkIcon.setBounds(0, 0, linkIcon.getIntrinsicWidth(), linkIcon.getIntrinsicHeight());
        linkPrefix.setSpan(new DrawableSpan(linkIcon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(linkPrefix);
        // Without a factory a LinkSpan with a fixed color parsed from a hex string is used; the
        // span target is always match.url, whatever text is shown.
        builder.appendSpan(text, spanFactory == null ? new LinkSpan(match.url, Color.parseColor("#4A90E2")) :
                spanFactory.createSpan(match.url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static class LinkSpan extends ClickableSpan {
        private String url;
        private int color;

        public LinkSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View view) {
            // Opens the URL through Nav with the application context rather than the clicked
            // view's context.
            Nav.from(AppUtil.getAppContext())
                    .toUri(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);

            // Set after super so that the fixed color and the missing underline override the
            // default link styling that ClickableSpan applies.
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
