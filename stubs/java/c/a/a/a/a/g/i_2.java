// Stand-in for the Alipay SDK: its (obfuscated) version holder.
package c.a.a.a.a.g;

public class i_2 {
    public static String c() {
        return "15.8.40-standin";
    }
}
