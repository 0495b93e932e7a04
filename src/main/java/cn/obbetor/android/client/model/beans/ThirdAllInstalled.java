/*
 * Plain record of an installed app's name, package name and version name. The no-arg constructor
 * leaves every field null for later filling, and toString prints all three.
 */
package cn.obbetor.android.client.model.beans;

public class ThirdAllInstalled{
    public String name;
    public String pacName;
    public String versionName;



    public ThirdAllInstalled() {

    }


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
