/*
 * Holds notification settings in five private fields: int values for show, sound, vibrate and
 * flag, and a String for the package. Each field has a plain setter and getter with no checks.
 * toString lists is_noty_show, noty_package_show, noty_sound and noty_vibrate, each in single
 * quotes.
 */
package unnamed;

public class Noty {

    /**
     * An int flag. It reads 0 until setIsNotyShow is called.
     */
    private int is_noty_show;
    /**
     * null until it is set.
     */
    private String noty_package_show;
    private int noty_sound;
    private int noty_vibrate;
    /**
     * An int read and written only through getNotyFlag and setNotyFlag.
     */
    private int noty_flag;

    public String getNotyPackageShow() {
        return noty_package_show;
    }
    public void setIsNotyShow(int is_noty_show) {
        this.is_noty_show = is_noty_show;
    }
    public void setNotyPackageShow(String noty_package_show) {
        this.noty_package_show = noty_package_show;
    }
    public int getIsNotyShow() {
        return is_noty_show;
    }
    public void setNotySound(int noty_sound) {
        this.noty_sound = noty_sound;
    }
    public int getNotySound() {
        return noty_sound;
    }
    public void setNotyVibrate(int noty_vibrate) {
        this.noty_vibrate = noty_vibrate;
    }
    public int getNotyVibrate() {
        return noty_vibrate;
    }
    public void setNotyFlag(int noty_flag) {
        this.noty_flag = noty_flag;
    }
    public int getNotyFlag() {
        return noty_flag;
    }

    @Override
    public String toString() {
        return "Noty{" +
                "is_noty_show='" + is_noty_show + '\'' +
                ", noty_package_show='" + noty_package_show + '\'' +
                ", noty_sound='" + noty_sound + '\'' +
                ", noty_vibrate='" + noty_vibrate + '\'' +
                '}';
    }
}
