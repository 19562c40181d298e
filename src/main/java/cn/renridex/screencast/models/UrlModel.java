/*
 * Holds four text fields of one stream entry (url, type, mode and number) behind getters only; no
 * code in the class sets them.
 */
package cn.renridex.screencast.models;

/** One stream address of an organisation. */
public class UrlModel {
    private String url;
    private String type;
    private String mode;
    private String number;

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getNumber() {
        return number;
    }
}
