/*
 * Holds the update-check JSON as read by JsonUtil, before CustomUpdateParser copies each field
 * into an UpdateEntity.
 */
package cn.renridex.screencast.upgrade.entity;

import java.io.Serializable;

/**
 * 自定义检查结果实类
 */
public class CustomResult implements Serializable {
    public boolean HasUpdate;
    public boolean IsIgnorable;
    public String VersionName;
    public int VersionCode;
    public String ModifyContent;
    public String DownloadUrl;
    public long ApkSize;
}
