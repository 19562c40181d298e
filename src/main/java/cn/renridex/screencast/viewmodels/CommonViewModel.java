/*
 * Holds app-wide settings as LiveData. orgCode and cameraNo are seeded from SPStaticUtils storage
 * when the model is built, and each setter writes its value back under the same key. setCameraNo
 * also rewrites every stored Connection: only the row whose 0-based position in the listAll result
 * equals the number becomes active. orgName is saved under "org_name" but is not read back in the
 * constructor. The public LiveData fields have no setters here; callers set them directly.
 */
package cn.renridex.screencast.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import cn.renridex.screencast.Connection;

import com.blankj.utilcode.util.SPStaticUtils;
import com.orm.SugarRecord;

import java.util.List;

public class CommonViewModel extends ViewModel {
    private boolean isTalkbackOn = false;

    private MutableLiveData<String> orgName = new MutableLiveData<>();
    private MutableLiveData<String> orgCode = new MutableLiveData<>();
    private MutableLiveData<Integer> cameraNo = new MutableLiveData<>();

    //live on or off
    public MutableLiveData<Boolean> isLiveOn = new MutableLiveData<>();
    public MutableLiveData<String> videoSizeList = new MutableLiveData<>();
    public MutableLiveData<String> videoBitrateMode = new MutableLiveData<>();
    public MutableLiveData<String> deviceInfo = new MutableLiveData<>();
    public MutableLiveData<String> audioSettings = new MutableLiveData<>();

    public MutableLiveData<String> videoResolution = new MutableLiveData<>();
    public MutableLiveData<String> videoBitrate = new MutableLiveData<>();
    public MutableLiveData<String> latencySettings = new MutableLiveData<>();

    public CommonViewModel() {
        System.out.println("CommonViewModel initial");
        // Defaults to "" and 0 when nothing has been saved.
        orgCode.setValue(SPStaticUtils.getString("org_code",""));
        cameraNo.setValue(SPStaticUtils.getInt("camera_no",0));
    }

    public MutableLiveData<Integer> getCameraNo() {
        return cameraNo;
    }

    public MutableLiveData<String> getOrgCode() {
        return orgCode;
    }

    public MutableLiveData<String> getOrgName() {
        return orgName;
    }

    public void setCameraNo(Integer cameraNo) {
        // LiveData.setValue must run on the main thread, so this setter has the same requirement.
        this.cameraNo.setValue(cameraNo);
        SPStaticUtils.put("camera_no", cameraNo);

        System.out.println("isTalkbackOn:"+isTalkbackOn);
        List<Connection> connections = SugarRecord.listAll(Connection.class);
        for (int i = 0;i<connections.size();i++){
            Connection connection = connections.get(i);
            System.out.println("pos:"+cameraNo+" i:"+i+" ");
            // Integer compared with int unboxes, so values are compared. Example: cameraNo 2 makes
            // the third listed connection active. A number outside the list leaves all of them
            // inactive.
            if(cameraNo == i){
                connection.active = true;
            }else {
                connection.active = false;
            }
            // Every row is saved, inactive ones included, so an earlier active flag is cleared.
            connection.save();
        }
    }

    public void setOrgCode(String orgCode) {
        System.out.println("setOrgCode:"+orgCode);
        this.orgCode.setValue(orgCode);
        SPStaticUtils.put("org_code", orgCode);
    }

    public void setOrgName(String orgName) {
        this.orgName.setValue(orgName);
        // Stored, but the constructor does not seed orgName from it.
        SPStaticUtils.put("org_name", orgName);
    }
}
