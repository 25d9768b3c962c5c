package quanomex;

/**
 * Picker limits, set by ImagesSelectorActivity from its intent.
 */
public class SelectorConfig {
    public static int maxImageNumber = 30;

    /**
     * The query keeps images larger than this many bytes.
     */
    public static int minImageSize = 0;
}
