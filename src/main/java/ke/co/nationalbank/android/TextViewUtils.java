package ke.co.nationalbank.android;

import java.util.regex.Pattern;

/**
 * Patterns for the parts of a social post or headline that are made clickable: a Twitter screen
 * name (@name, up to 15 word characters), a hashtag (#tag) and a web link (http or https up to
 * the next whitespace).
 */
public class TextViewUtils {

    public static final Pattern PATTERN_SCREEN_NAME = Pattern.compile("@\\w{1,15}");

    public static final Pattern PATTERN_HASH_TAG = Pattern.compile("#\\w+");

    public static final Pattern PATTERN_LINK = Pattern.compile("https?://\\S+");
}
