/*
 * Checks Perl5Util.match: a slash-delimited pattern fails on a value with a leading extra
 * character, and a bare pattern is accepted.
 */
package org.apache.oro.text.perl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Perl5UtilTest {

    @Test
    public void patternMustMatchTheWholeValue() {
        Perl5Util perl = new Perl5Util();
        assertTrue(perl.match("/a+b/", "aab"));
        assertFalse(perl.match("/a+b/", "xaab"));
        assertTrue(perl.match("a+b", "ab"));
    }
}
