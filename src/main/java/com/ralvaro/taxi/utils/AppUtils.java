/*
 * Static helpers for an Android app: formatting the current date and time, turning compact
 * timestamps and fen amounts into display strings, zero-padding numbers, checking and masking card
 * numbers with the Luhn digit, MD5-based signing with a key, a distance fare, and reading network
 * state and manifest metadata. The helpers share no state. The date helpers rely on padTwoDigits,
 * and isValidBankCard relies on maskBankCard for its log line and on calculateLuhnCheckDigit for
 * the check. verifySign recomputes the same digest that computeSign returns. The class also
 * exposes mutable public static fields.
 */
package com.ralvaro.taxi.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.format.Time;
import android.widget.EditText;

import com.ralvaro.taxi.data.Envelope;

import java.security.MessageDigest;
import java.util.Calendar;

/**
 * 
 * 工具类
 */
public class AppUtils {
    /**
     * Process-wide state held in plain public static fields: lastMessage starts empty, loggedIn
     * false and the push fields null, and no method in this class reads or writes them.
     */
    public static String lastMessage = "";
    public static boolean loggedIn = false;
    public static Envelope pushMessage = null;
    public static String pushUserId = null;
    public static String pushChannelId = null;
    /**
     * 将光标移到EditText的最后,将SEL指针移到最后
     * 
     * @param editText
     */
    public static void moveCursorToEnd(EditText editText) {
        // 将焦点移动到文本末尾
        Editable textEditable = editText.getText();
        // A collapsed selection at the text length puts the caret after the last character; for
        // empty text that is position 0.
        Selection.setSelection(textEditable, textEditable.length());
    }

    /**
     * 获取当前完整的日期与时间24小时yyyy-MM-dd HH:mm:ss
     * 
     * @return
     */
    public static String currentDateTime() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is why month + 1 is appended below; a month index of
        // 2 prints as 03.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        StringBuilder stringBuilder = new StringBuilder();
        // padTwoDigits only prefixes single-digit values, so a four-digit year passes through
        // unchanged while hour 9 becomes 09.
        stringBuilder.append(padTwoDigits(year)).append("-")
                .append(padTwoDigits(month + 1)).append("-")
                .append(padTwoDigits(d)).append(" ")
                .append(padTwoDigits(hour)).append(":")
                .append(padTwoDigits(minute)).append(":")
                .append(padTwoDigits(second));
        return stringBuilder.toString();
    }

    /**
     * 取得当前日期，格式为：yyyyMMdd
     * 
     * @return
     */
    public static String currentDate() {
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        // Time.month is zero-based like Calendar.MONTH, hence the + 1; no separators are added, so
        // a four-digit year gives eight characters.
        int month = t.month;
        int d = t.monthDay;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(padTwoDigits(year))
                .append(padTwoDigits(month + 1)).append(padTwoDigits(d));
        return stringBuilder.toString();
    }

    /**
     * 取得当前时间，格式为：HHmmss
     * 
     * @return
     */
    public static String currentTime() {
        Time t = new Time();
        t.setToNow();
        int hour = t.hour;
        int minute = t.minute;
        int second = t.second;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(padTwoDigits(hour))
                .append(padTwoDigits(minute)).append(padTwoDigits(second));
        return stringBuilder.toString();
    }

    /**
     * Prefixes a single 0 only when the decimal string is exactly one character long, so 7 gives
     * 07 and 123 stays 123.
     */
    private static String padTwoDigits(int n) {
        String s = "" + n;
        String s2 = "0";
        if (s.length() == 1) {
            s = s2 + s;
        }
        return s;
    }

    /**
     * 修改cupay的日期：20130722172455 ==> 2013-07-22 17:24:55
     * 
     * @param dt
     * @return
     */
    public static String formatDateTime(String dt) {
        // Expects at least 14 characters in yyyyMMddHHmmss order; shorter or null input makes the
        // formatting throw, the exception is swallowed and the input is returned unchanged, and
        // characters past the fourteenth are dropped.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(dt.substring(0, 4)).append("-").append(dt.substring(4, 6))
                    .append("-").append(dt.substring(6, 8)).append(" ")
                    .append(dt.substring(8, 10)).append(":")
                    .append(dt.substring(10, 12)).append(":")
                    .append(dt.substring(12, 14));
            dt = sb.toString();
        } catch (Exception e) {
        }
        return dt;
    }

    /**
     * 修改cupay的分显示，/100前面添加一个￥
     * 
     * @param money
     * @return
     */
    public static String formatFenWithYuanSign(String money) {
        String zero = "\uffe50.0";
        try {
            // Integer division gives the yuan and the remainder, padded by %02d, gives the fen, so
            // "12345" becomes ￥123.45 and "5" becomes ￥0.05; text that does not parse as an int
            // keeps the default ￥0.0.
            zero = String.format(
                    "\uffe5%d.%02d",
                    Integer.parseInt(money) / 100,
                    Integer.parseInt(money) % 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return zero;
    }

    /**
     * 修改cupay的分显示，/100前面添加一个RMB
     * 
     * @param money
     * @return
     */
    public static String formatFenWithRmb(String money) {
        String zero = "RMB0.0";
        try {
            // Same split as formatFenWithYuanSign, so "250" gives RMB 2.50; on a parse failure the
            // default RMB0.0 is returned.
            zero = String.format(
                    "RMB %d.%02d",
                    Integer.parseInt(money) / 100,
                    Integer.parseInt(money) % 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return zero;
    }

    /**
     * 修改cupay的分显示，分转换为元，例如：100分转化为1元
     * 
     * @param money
     * @return
     */
    public static String formatFen(String money) {
        // Bare yuan string, e.g. "100" gives 1.00; unparseable input yields the default 0.0.
        String zero = "0.0";
        try {
            zero = String.format(
                    "%d.%02d",
                    Integer.parseInt(money) / 100,
                    Integer.parseInt(money) % 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return zero;
    }

    /**
     * 修改cupay的分显示，例如：100分转化为1元
     * 
     * @param money
     * @return
     */
    public static String formatFen(int money) {
        String zero = "0.0";
        try {
            // Same split for an amount already held as an int, e.g. 1999 gives 19.99.
            zero = String.format("%d.%02d", money / 100, money % 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return zero;
    }

    /**
     * 生成8583报文用,格式不足12左补0
     * 
     * @param val
     * @return
     */
    public static String padTo12Digits(String val) {
        // Null counts as zero; otherwise the text must parse as an int, so "123" gives
        // 000000000123 while non-numeric or out-of-range text throws NumberFormatException, and an
        // int never exceeds 12 digits.
        return String.format("%012d", val != null ? Integer.parseInt(val) : 0L);
    }

    /**
     * 验证银行卡是否合法
     * 
     * @param cardId
     * @return
     */
    public static boolean isValidBankCard(String cardId) {
        Logger.logInfo("Utils", "cardId = " + maskBankCard(cardId) + "\r\nlen = "
                + cardId.length());
        // The last character is taken as the check digit and recomputed from the rest, so the
        // input needs at least two characters: empty input makes substring throw, one character
        // makes calculateLuhnCheckDigit throw IllegalArgumentException, and null throws when its
        // length is logged.
        char checkVal = calculateLuhnCheckDigit(cardId.substring(0,
                cardId.length() - 1));
        Logger.logInfo("Utils", "checkVal = " + checkVal);
        if (cardId.charAt(cardId.length() - 1) == checkVal) {
            return true;
        }
        return false;
    }

    public static char calculateLuhnCheckDigit(String code) {
        if ((code == null) || (code.trim().length() == 0)) {
            throw new IllegalArgumentException("Bank card code must be number!");
        }
        char[] chs = code.trim().toCharArray();
        int luhnSum = 0;
        // Walks from the rightmost payload digit leftward; j counts positions from that end, every
        // even j (the rightmost and each second one after it) is doubled, and a two-digit product
        // is reduced by adding its digits, so 8 becomes 16 and then 7.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhnSum += k;
        }
        // The check digit raises the sum to the next multiple of 10: payload 7992739871 sums to
        // 67, so the result is '3', and a sum already divisible by 10 gives '0'.
        return (luhnSum % 10 == 0) ? '0' : (char) ((10 - luhnSum % 10) + '0');
    }

    /**
     * 将银行卡中间位数替换掉变成6位星号
     * 
     * @param cardNumber
     * @return
     */
    public static String maskBankCard(String cardNumber) {
        try {
            StringBuffer sbuffer = new StringBuffer();
            // Keeps the first six and last four characters around six asterisks, so a 16-digit
            // number stays 16 characters long; null input or input under six characters is
            // returned unchanged because the exception is swallowed.
            cardNumber = sbuffer.append(cardNumber.substring(0, 6))
                    .append("******")
                    .append(cardNumber.substring(cardNumber.length() - 4))
                    .toString();
        } catch (Exception e) {

        }
        return cardNumber;
    }

    /**
     * 使用与商户签名的方式一致来验证sign。 string randstr="l"; md5((MD5( original string
     * ))+str(randstr)+ key)
     * 验证签名是否正确
     * 
     * @param mainMsg
     * @param encode
     * @param sign
     * @return
     */
    public static boolean verifySign(String mainMsg, String encode, String sign) {
        String R = "l";
        String key = encode;

        try {
            // The inner MD5 digest is uppercased before the fixed string "l" and the key are
            // appended and the whole is hashed again.
            String origin = Md5Util.md5(mainMsg).toUpperCase();
            String result = Md5Util.md5(origin + R + key);

            // A null sign fails; otherwise both digests are compared case-insensitively as UTF-8
            // bytes with MessageDigest.isEqual, and any exception from hashing or encoding also
            // yields false.
            if (sign != null && MessageDigest.isEqual(
                    result.toUpperCase().getBytes("UTF-8"),
                    sign.toUpperCase().getBytes("UTF-8"))) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 计算签名值，string randstr="l"; md5((MD5( original string
     * ))+str(randstr)+ key)
     * 
     * @param mainMsg
     * @param encode
     * @return
     */
    public static String computeSign(String mainMsg, String encode) {
        String result = null;
        String R = "l";
        String key = encode;
        try {
            String origin = Md5Util.md5(mainMsg).toUpperCase();
            // Produces the same uppercase digest that verifySign compares against; if hashing
            // throws, null is returned instead of an exception.
            result = Md5Util.md5(origin + R + key).toUpperCase();
        } catch (Exception e) {

        }
        return result;
    }

    // 计算车费：20元加每米0.0038元（四舍五入）
    public static String calculateFare(String _distance) {
        // Null or empty distance counts as 0 metres and yields the base 20; any other non-numeric
        // text throws NumberFormatException.
        int distance = (_distance == null || _distance.equals("")) ? 0
                : Integer.parseInt(_distance);
        // Adding 0.5 before the int cast rounds a positive product half up: 1000 m gives 3.8 + 0.5
        // = 4.3, cast to 4, plus 20 is 24.
        int totalCash = (int) (distance * 0.0038 + 0.5) + 20;
        // Only negative distances can make the total non-positive, e.g. -10000 gives -37 + 20 =
        // -17, which is returned as 0.
        if (totalCash <= 0) {
            totalCash = 0;
        }
        return String.format("%d", totalCash);
    }

    // 获取当前网络类型
    public static String getNetworkTypeName(Context context) {
        // Returns 未知 when there is no context or no available active network, otherwise the
        // platform's type name for the active network.
        String name = "未知";
        if (context != null) {
            ConnectivityManager su = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = su.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                name = networkInfo.getTypeName();
            }
        }
        return name;
    }

    // 获取当前网络类型
    public static int getNetworkTypeCode(Context context) {
        // Codes: -1 for no available network or a type other than mobile and Wi-Fi, 1 for mobile,
        // 2 for mobile whose extra info is ctwap in any letter case, and 3 for Wi-Fi; unlike
        // getNetworkTypeName, a null context throws here.
        int type = -1;
        ConnectivityManager su = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = su.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                Logger.logVerbose("networkInfo.getExtraInfo()",
                        "networkInfo.getExtraInfo() is "
                                + networkInfo.getExtraInfo());
                if (networkInfo.getExtraInfo() != null
                        && networkInfo.getExtraInfo().toLowerCase().equals("ctwap")) {
                    type = 2;
                } else {
                    type = 1;
                }
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                type = 3;
            }
        }
        return type;
    }

    /*
     * 网络状况 是否可用 <uses-permission
     * android:name="android.permission.ACCESS_NETWORK_STATE" />
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean haveNet = false;
        // Any exception, including one from a null context, is printed and reported as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isAvailable()) {
                haveNet = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return haveNet;
    }

    public static String getMetaData(Context ctx, String key) {
        // Returns null for a null context or key, an unknown package, an application with no
        // meta-data bundle, or a key with no string value in it.
        if (ctx == null) {
            return null;
        }
        if (key == null)
            return null;
        try {
            // GET_META_DATA is required for ApplicationInfo.metaData to be populated.
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    return bundle.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
