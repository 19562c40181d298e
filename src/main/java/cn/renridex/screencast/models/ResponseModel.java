/*
 * Holds a reply with a success flag, a message and a list of UrlModel entries; with no setters or
 * constructor, the fields are filled only by reflection or keep their defaults.
 */
package cn.renridex.screencast.models;

import java.util.ArrayList;

/** The reply of the camera URL list. */
public class ResponseModel {
    private boolean success;
    private String message;
    private ArrayList<UrlModel> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<UrlModel> getData() {
        return data;
    }
}
