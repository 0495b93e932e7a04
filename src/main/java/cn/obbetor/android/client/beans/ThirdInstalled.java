/*
 * Pairs a code string with a detail string, set only through the constructor and, in the code
 * here, read back only through toString.
 */
package cn.obbetor.android.client.beans;

public class ThirdInstalled {
    private String code;
    private String detail;

    public ThirdInstalled(String code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "ThirdInstalled{" +
                "code='" + code + '\'' +
                ", detail='" + detail + '\'' +
                '}';
    }
}
