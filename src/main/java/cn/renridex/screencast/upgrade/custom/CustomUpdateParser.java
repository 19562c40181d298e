/*
 * Turns the update-check JSON into the UpdateEntity the update library works with, by reading it
 * into CustomResult and copying the fields across. Both parseJson forms share this conversion and
 * return or pass on null when parsing yields nothing.
 */
package cn.renridex.screencast.upgrade.custom;

import androidx.annotation.NonNull;

import cn.renridex.screencast.upgrade.entity.CustomResult;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.listener.IUpdateParseCallback;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xutil.net.JsonUtil;

/**
 * 更新json解析器
 */
public class CustomUpdateParser implements IUpdateParser {
    private UpdateEntity getParseResult(String json) {
        CustomResult result = JsonUtil.fromJson(json, CustomResult.class);
        if (result != null) {
            // ModifyContent becomes the update text and ApkSize the package size; the other fields
            // map by their names.
            return new UpdateEntity()
                    .setHasUpdate(result.HasUpdate)
                    .setIsIgnorable(result.IsIgnorable)
                    .setVersionCode(result.VersionCode)
                    .setVersionName(result.VersionName)
                    .setUpdateContent(result.ModifyContent)
                    .setDownloadUrl(result.DownloadUrl)
                    .setSize(result.ApkSize)
                    ;
        }
        return null;
    }

    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        return getParseResult(json);
    }

    @Override
    public void parseJson(String json, @NonNull IUpdateParseCallback callback) throws Exception {
        // The callback is called on the calling thread before this method returns.
        callback.onParseResult(getParseResult(json));
    }

    @Override
    public boolean isAsyncParser() {
        // Reports the parser as synchronous, which matches both parseJson forms finishing their
        // work before they return.
        return false;
    }
}
