package renverio.util;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Predicates for Swing HTML parser callbacks. Each checks that an attribute is present and tests
 * its string value by contains, equals or startsWith. The tag variants also require the tag to
 * match, and the attr variants skip the tag check.
 */
public final class WebUtil {

    private WebUtil() { }

    // tag matches and attribute contains substring
    public static boolean tagCS(HTML.Tag tag, MutableAttributeSet attributes, HTML.Tag expectedTag, HTML.Attribute attribute, String val) {
        // Tags are compared by reference, which works for the shared HTML.Tag constants. A missing
        // attribute gives false, and a non-String attribute value throws ClassCastException.
        if ((tag == expectedTag) && (attributes.getAttribute(attribute) != null) && ((String) (attributes.getAttribute(attribute))).contains(val)) {
            return true;
        }
        else {
            return false;
        }
    }

    // attribute contains substring
    public static boolean attrCS(MutableAttributeSet attributes, HTML.Attribute attribute, String val) {
        // Example: a class attribute of "nav main" with val "main" gives true.
        if ((attributes.getAttribute(attribute) != null) && ((String) (attributes.getAttribute(attribute))).contains(val)) {
            return true;
        }
        else {
            return false;
        }
    }

    // tag matches and attribute equals
    public static boolean tagEQ(HTML.Tag tag, MutableAttributeSet attributes, HTML.Tag expectedTag, HTML.Attribute attribute, String val) {
        // The comparison is exact and case-sensitive.
        if ((tag == expectedTag) && (attributes.getAttribute(attribute) != null) && ((String) (attributes.getAttribute(attribute))).equals(val)) {
            return true;
        }
        else {
            return false;
        }
    }

    // attribute equals
    public static boolean attrEQ(MutableAttributeSet attributes, HTML.Attribute attribute, String val) {
        // A present attribute whose value differs only in letter case gives false.
        if ((attributes.getAttribute(attribute) != null) && ((String) (attributes.getAttribute(attribute))).equals(val)) {
            return true;
        }
        else {
            return false;
        }
    }

    // tag matches and attribute starts with
    public static boolean tagSW(HTML.Tag tag, MutableAttributeSet attributes, HTML.Tag expectedTag, HTML.Attribute attribute, String val) {
        // An empty val matches whenever the tag matches and the attribute is present.
        if ((tag == expectedTag) && (attributes.getAttribute(attribute) != null) && ((String) (attributes.getAttribute(attribute))).startsWith(val)) {
            return true;
        }
        else {
            return false;
        }
    }

    // attribute starts with
    public static boolean attrSW(MutableAttributeSet attributes, HTML.Attribute attribute, String val) {
        // A null val makes startsWith throw NullPointerException once the attribute is present.
        if ((attributes.getAttribute(attribute) != null) && ((String) (attributes.getAttribute(attribute))).startsWith(val)) {
            return true;
        }
        else {
            return false;
        }
    }

}
