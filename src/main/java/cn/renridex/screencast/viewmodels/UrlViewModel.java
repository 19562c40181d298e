/*
 * Fetches the organization's camera publish URLs and rebuilds the stored Connection table from
 * them. initUrls reads the saved org code. With none, it sets urls to null at once; otherwise it
 * runs requestUrls on a new thread. requestUrls posts a form and parses the JSON into a
 * ResponseModel. On success it deletes every Connection and saves one per camera/publish entry,
 * with ids starting at 1 and only the first active. Server messages and caught exceptions go to
 * ToastViewModel.message. urls never carries data; null in it only signals that the work has
 * finished.
 */
package cn.renridex.screencast.viewmodels;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.R;
import cn.renridex.screencast.models.ResponseModel;
import cn.renridex.screencast.models.UrlModel;
import cn.renridex.screencast.utils.HttpUtil;

import com.blankj.utilcode.util.SPStaticUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.orm.SugarRecord;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.FormBody;

public class UrlViewModel extends ViewModel {
    public MutableLiveData urls = new MutableLiveData();

    public UrlViewModel() {
    }

    public void initUrls(Context context) {
        //get urls
        System.out.println("initUrls");
        // The context must implement ViewModelStoreOwner, such as an activity, or this cast
        // throws. The owner's observers get the same ToastViewModel instance.
        ToastViewModel toast = new ViewModelProvider((ViewModelStoreOwner)context).get(ToastViewModel.class);
        String orgCode = SPStaticUtils.getString("org_code", "");
        // setValue runs on the calling thread, so initUrls must be called from the main thread.
        if (orgCode.isEmpty()) {
            this.urls.setValue(null);
        }else {
            // The request runs off the main thread, which is why results come back through
            // postValue.
            new Thread(() -> requestUrls(orgCode,toast,context)).start();
        }

    }

    /**
     * Runs requestUrls directly on the caller's thread, unlike initUrls, which starts a new
     * thread.
     */
    public static void runInitUrlsRequest(UrlViewModel viewModel, String orgCode, ToastViewModel toast, Context context) {
        viewModel.requestUrls(orgCode, toast, context);
    }

    private void requestUrls(String orgCode,ToastViewModel toast,Context context) {
        HttpUtil httpUtil = new HttpUtil();
        try {
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("code", orgCode);
            formBody.add("type[]", "camera");
            formBody.add("mode[]", "publish");
            // A saved "urls_url" value overrides the built-in endpoint.
            String jsonString = httpUtil.post(SPStaticUtils.getString("urls_url", "https://media.app.example/api/url/urls"), formBody.build());
            System.out.println("response:");
            System.out.println(jsonString);
            Gson gson = new Gson();
            ResponseModel responseModel = gson.fromJson(jsonString, ResponseModel.class);
            // An empty body, or a success without its list, leaves the stored connections as they
            // are.
            if (responseModel == null || responseModel.isSuccess() && responseModel.getData() == null) {
                throw new IOException("Unexpected response " + jsonString);
            }
            // On a non-success answer, the stored connections are left as they are and only the
            // server's message is posted.
            if (responseModel.isSuccess()) {
                ArrayList<UrlModel> data = responseModel.getData();
                System.out.println(data);
                // Every row is cleared before the loop, so entries skipped below leave no row
                // behind.
                SugarRecord.deleteAll(Connection.class);
                // index is both the row id and the activation marker. It grows only when a row is
                // saved, so ids run 1..n with no gaps.
                Long index = 1L;
                String streamId = "";
                String url = null;
                for (UrlModel model : data) {
                    System.out.println("index:");
                    System.out.println(index);
                    System.out.println("url"+model.getUrl());
                    // Example: "a?streamid=b" splits into url "a" and streamId "b". The "?" is
                    // escaped because split takes a regex. Any text after a second "?streamid=" is
                    // dropped.
                    if(model.getUrl().contains("?streamid=")){
                        String[] str = model.getUrl().split("\\?streamid=");
                        url = str[0];
                        streamId = str[1];
                    }else {
                        url = model.getUrl();
                        // Reset here so the previous entry's stream id does not carry over.
                        streamId = "";
                    }
                    switch (model.getType()) {
                        case "camera":
                            if(model.getMode().equals("publish")){
                                // The display name is the entry's number followed by a fixed
                                // suffix.
                                Connection connection = new Connection(index,model.getNumber()+"号机",url,streamId);
                                // Only the first saved row starts active, which matches camera
                                // position 0 in the stored list order.
                                connection.active = index == 1;
                                connection.save();
                                index++;
                            }
                            break;
                       // Other types, and camera entries in other modes, are ignored and do not
                       // advance index.
                       default:
                    }
                }
            }else {
                toast.message.postValue(responseModel.getMessage());
            }
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so Java requires it to be caught
            // first. This gives a lookup failure its own localized message.
            toast.message.postValue(context.getString(R.string.not_connected));

        } catch (IOException | JsonParseException e) {
            // JsonParseException covers bodies that are not valid JSON for ResponseModel; the
            // exception text itself is shown to the user.
            System.out.println("exception:"+e.getMessage());
            toast.message.postValue(e.getMessage());
        }
        // Posting null signals completion after success, a caught IOException or an answer that is
        // not JSON; the value holds no data.
        this.urls.postValue(null);
    }
}
