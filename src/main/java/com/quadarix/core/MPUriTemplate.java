/*
 * Fills a URL template by scanning it for brace placeholders and replacing each one with its
 * URI-encoded value. setTemplate lets one instance be reused for another template.
 */
package com.quadarix.core;

import android.net.Uri;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL with {name} placeholders. generate puts each value in, encoded; a placeholder with no
 * value is left empty.
 */
public class MPUriTemplate {
    /**
     * Matches {name} with no braces inside, so group 1 is the bare name.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private String template;

    public MPUriTemplate() {
    }

    public MPUriTemplate(String template) {
        this.template = template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String generate(Map<String, String> values) {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            // E.g. {q} with the value "a b" becomes a%20b; quoteReplacement makes the text
            // literal, so it is not read as a group reference.
            matcher.appendReplacement(result, value == null ? "" : Matcher.quoteReplacement(Uri.encode(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
