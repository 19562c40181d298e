/*
 * Holds an organization's name and code as LiveData; callers set and observe the fields directly.
 */
package cn.renridex.screencast.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class OrganizationViewModel extends ViewModel {

    public final MutableLiveData<String> org_name = new MutableLiveData<>();
    public final MutableLiveData<String> org_code = new MutableLiveData<>();

}
