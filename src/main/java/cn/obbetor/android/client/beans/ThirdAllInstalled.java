/*
 * Plain data holder for an installed app's display name, package name and version name, kept in
 * public mutable fields, with a toString that prints all three.
 */
package cn.obbetor.android.client.beans;

public class ThirdAllInstalled {
    /**
     * 名字
     */
    public String name;
    /**
     * 包名
     */
    public String pacName;
    /**
     * 版本号
     */
    public String versionName;

    public ThirdAllInstalled() {
    }

    /**
     * Stores the arguments as given; the no-argument constructor instead leaves all three fields
     * null.
     */
    public ThirdAllInstalled(String name, String pacName, String versionName) {
        this.name = name;
        this.pacName = pacName;
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "ThirdAllInstalled{" +
                "name='" + name + '\'' +
                ", pacName='" + pacName + '\'' +
                ", versionName='" + versionName + '\'' +
                '}';
    }
}
