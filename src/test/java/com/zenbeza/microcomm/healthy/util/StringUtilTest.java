package com.zenbeza.microcomm.healthy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.getMD5Str("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtil.getMD5Str(""));
    }

    @Test
    public void accountAndPasswordRules() {
        assertTrue(StringUtil.isEmail("li.ming@mail.example.com"));
        assertFalse(StringUtil.isEmail("li.ming@mail"));
        assertFalse(StringUtil.isEmail("13800138000"));

        assertTrue(StringUtil.isMobileNO("13800138000"));
        assertFalse(StringUtil.isMobileNO("12800138000"));
        assertFalse(StringUtil.isMobileNO("1380013800"));

        assertTrue(StringUtil.isVaildPassword("abc123"));
        assertFalse(StringUtil.isVaildPassword("abc12"));
        assertFalse(StringUtil.isVaildPassword("abc 123"));
        assertFalse(StringUtil.isVaildPassword("a234567890123456x"));
    }

    @Test
    public void cutsByUtf8BytesWithoutSplittingACharacter() throws Exception {
        String text = "ab" + "\u4f60\u597d\u4e16\u754c"; // 2 + 4 * 3 bytes
        assertEquals(14, StringUtil.getStringByteLenths(text));
        assertEquals("ab\u4f60\u597d", StringUtil.substringByte(text, 9));
        assertEquals("ab\u4f60\u597d", StringUtil.substringByte(text, 10));
        assertEquals(text, StringUtil.substringByte(text, 256));
    }
}
