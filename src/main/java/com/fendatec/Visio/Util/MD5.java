/*
 * Hashes a string to a lowercase hexadecimal MD5 digest.
 */
package com.fendatec.Visio.Util;

import java.security.MessageDigest;

/**
 * 计算字符串的MD5摘要，用作转换后文件的名字。
 */
public class MD5 {

    public MD5() {
    }

    // the 32 hex digits of the MD5 of the string's UTF-8 bytes
    public String getMD5ofStr(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuffer hex = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing 0x100 forces three hex digits so substring(1) keeps the leading zero:
                // byte 0x0a gives "10a", then "0a".
                hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null argument also ends here, through the exception from getBytes.
            return "";
        }
    }
}
