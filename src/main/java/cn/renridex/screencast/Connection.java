package cn.renridex.screencast;

import com.orm.SugarRecord;

/** A cast target: its name, URL and the options of its scheme. */
public class Connection extends SugarRecord {
    public String name;
    public String url;
    public String username;
    public String password;
    public String passphrase;
    public String streamid = "";
    public boolean active;
    /** An unnamed.Priority ordinal: the RTMP auth scheme. */
    public int auth;
    public int pbkeylen = 16;
    /** SRT latency in ms; 0 leaves the default. */
    public int latency;
    public int maxbw = 1000000;
    /** An unnamed.RistProfile ordinal. */
    public int ristProfile = 1;

    public Connection() {
    }

    public Connection(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public Connection(Long id, String name, String url, String streamid) {
        setId(id);
        this.name = name;
        this.url = url;
        this.streamid = streamid;
    }
}
