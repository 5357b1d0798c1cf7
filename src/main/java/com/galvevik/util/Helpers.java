/*
 * Static utilities shared by the payment code. They build yyyyMMdd and HHmmss strings from the
 * local clock, zero-pad amounts and sequence numbers, mask card numbers and format cent amounts as
 * yuan. Objects are saved in the "mpospref" preferences as Gson JSON wrapped in Base64 and read
 * back by the reverse steps. A PBOC_LOCK flag in the "setting" preferences is read, set and
 * cleared.
 */
package com.galvevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

import com.google.gson.Gson;

import java.math.BigDecimal;

public class Helpers {

    public static String getDateString() {
        Time time = new Time();
        time.setToNow();
        int y = time.year;
        // Time.month counts from 0, so one is added below; month 2 with day 5 becomes "0305".
        int m = time.month;
        int d = time.monthDay;
        String date = String.valueOf(padTwo(y)) + padTwo(m + 1)
                + padTwo(d);
        return date;
    }

    public static String getTimeString(){
        Time time = new Time();
        time.setToNow();
        // Time.hour runs from 0 to 23, so the time string is in 24-hour form.
        int h = time.hour;
        int mt = time.minute;
        int s = time.second;
        String tt = String.valueOf(padTwo(h)) + padTwo(mt)
                + padTwo(s);
        return tt;
    }
    /**
     * Pads only single-digit values, so 7 becomes "07" and 123 stays "123".
     */
    private static String padTwo(int i) {
        String str= ""+i;
        if(str.length()==1) {
            str = "0" + str;
        }
        return str;
    }

    public static String zeroPad12(String s){
        long l = 0;
        if(s!=null){
            try {
                // Null, non-numeric text and anything outside int range all fall back to 0, giving
                // "000000000000"; "1234" gives "000000001234".
                l = Integer.parseInt(s);
            } catch (Exception e) {
            }
        }
        s = String.format("%012d", l);
        return s;
    }
    public static String zeroPad12Decimal(BigDecimal b){
        long l = 0;
        if(b!=null){
            // Read in cents: 12.34 gives 000000001234 and 12.5 gives 000000001250.
            l = b.movePointRight(2).longValue();
        }

        // longValue drops any digits past the cents, so 12.345 becomes 000000001234.
        return String.format("%012d", l);
    }
    public static String zeroPad6(String s){
        long l = 0;
        if(s!=null){
            try {
                l = Integer.parseInt(s);
            } catch (Exception e) {
            }
        }

        // The width 6 is a minimum, so "1234567" stays seven digits long.
        return String.format("%06d", l);
    }

    public static String maskCardId(String cardId) {
        // Keeps the first 6 and last 4 characters with always six stars between them; a card id
        // shorter than 6 characters throws.
        String mask = cardId.substring(0, 6)+"******"+cardId.substring(cardId.length()-4, cardId.length());
        return mask;
    }

    public static String formatYuan(String price){
        String pay = "0.00 元";
        try {
            // The input is in cents: "1234" gives "12.34元", and unparseable input leaves the
            // default "0.00 元".
            pay = String.format("%d.%02d元", Integer.parseInt(price)/100, Integer.parseInt(price)%100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pay;
    }

    /**
     * 往SharedPreferences里面存储一个Object对象,注意:Object不能这类太复杂,防止Json序列化失败!
     * @param context Context
     * @param tag String
     * @param pObject Object
     */
    public static void saveObjToPref(Context context, String tag, Object pObject) {
        try {
            SharedPreferences settings = context.getSharedPreferences("mpospref", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();

            if (context == null) {
                throw new Exception("setObjToPref input context is null !");
            }
            if (tag == null) {
                throw new Exception("setObjToPref input tag is null !");
            }
            if (pObject == null) {
                throw new Exception("setObjToPref input Object is null !");
            }
            String json = new String(objToJson(pObject));
            // The JSON is turned into bytes with the platform default charset, and getObjFromPref
            // reverses it with the same charset.
            String bs64data = new String(Base64Codec.encode(json.getBytes()));
            edit.putString(tag, bs64data);
            edit.commit();
        } catch (Exception e) {
            // Any failure is rethrown as it is, unchecked, through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    /**
     * 从SharedPreferences里面取出一个Object对象
     * @param context Context
     * @param tag String
     * @param clazz Class
     * @return 返回一个Object对象,注意:Object不能这类太复杂,防止Json序列化失败!
     */
    public static Object getObjFromPref(Context context, String tag, Class clazz) {
        try {
            SharedPreferences settings = context.getSharedPreferences("mpospref", Context.MODE_PRIVATE);
            String bs64data = settings.getString(tag, "");
            if (bs64data == "") {
                throw new Exception("getObjFromPref is null !");
            }
            // A null from decode for malformed data makes new String throw, and that is rethrown
            // unchecked.
            byte[] bs = Base64Codec.decode(bs64data);
            String json = new String(bs);
            return jsonToObj(json, clazz);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isProcessLocked(Context c) {
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // When the key is missing the default is true, so processing counts as locked until
        // unlockProcessing has run.
        boolean lock = sp.getBoolean("PBOC_LOCK", true);
        if(lock){
            Logger.debug("Helpers", "processing is Locked:true");
            lock = true;
        }else{
            Logger.debug("Helpers", "processing is Locked:false");
            lock = false;
        }
        return lock;
    }

    public static void unlockProcessing(Context c){
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("PBOC_LOCK", false);
        // commit writes synchronously, so the flag is stored before the method returns.
        edit.commit();
        Logger.debug("MPOS", "[Helpers]:processing UnLock!");
    }

    public static void lockProcessing(Context c){
        SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("PBOC_LOCK", true);
        edit.commit();
        Logger.debug("MPOS", "[Helpers]:processing Lock!");
    }

    public static Object jsonToObj(String json, Class clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static String objToJson(Object object) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(object);
            return json;
        } catch (NoClassDefFoundError e) {
            // Both branches rethrow a new Exception that carries only the message, without the
            // original cause.
            throw sneakyThrow(new Exception(e.getMessage()));
        } catch (Exception e) {
            throw sneakyThrow(new Exception(e.getMessage()));
        }
    }

    /**
     * 交易流水号 自增1
     */
    public static String incrementSeq(String seq) {
        long l = 0;
        if(seq!=null){
            // Both "999999" and "" restart at 000000 and then add one, giving "000001". Null gives
            // "000000".
            if((seq.length()==0)||seq.equals("999999"))seq = "000000";
            l = Integer.parseInt(seq) + 1;
        }

        // "123" gives "000124"; non-numeric text throws NumberFormatException, which is not
        // caught.
        return String.format("%06d", l);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
