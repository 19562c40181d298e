/*
 * Shows a spinner of camera names built from the stored Connection records whose streamid contains
 * "c_", and keeps the chosen position as the camera number in the activity-scoped CommonViewModel.
 * onCreateView finds the spinner, and onViewCreated then fetches the three shared view models,
 * subscribes to them and builds the list once. Every emission of the URL list rebuilds the
 * adapter, the live flag disables the spinner, and toast messages appear as long toasts. The
 * stored camera number must already hold a value before initData runs, since it is unboxed to int.
 */
package cn.renridex.screencast.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.screencast.Connection;
import cn.renridex.screencast.R;
import cn.renridex.screencast.viewmodels.CommonViewModel;
import cn.renridex.screencast.viewmodels.ToastViewModel;
import cn.renridex.screencast.viewmodels.UrlViewModel;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class CameraNoSpinnerFragment extends Fragment {
    private ToastViewModel toastViewModel;
    private CommonViewModel commonViewModel;
    private UrlViewModel urlViewModel;
    private AppCompatSpinner spinner;
    private String type;
    // 标志位用于跟踪Spinner是否完成初始化
    private boolean isSpinnerInitialized = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    private void subscribe() {

        // The emitted value is ignored, and any change to the URL list re-reads the connections
        // and replaces the adapter.
        urlViewModel.urls.observe(getViewLifecycleOwner(), o -> initData());

        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), isLiveOn -> {
            spinner.setEnabled(!isLiveOn);
        });

        // Errors of the camera list request are shown as toasts.
        toastViewModel.message.observe(getViewLifecycleOwner(), message -> {
            Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show();
        });
    }


    public void initData() {
        //获取镜头信息
    System.out.println("biaozhi 2");
        int activeIndex = commonViewModel.getCameraNo().getValue();
        ArrayList<String>cameraNameList = new ArrayList<>();
        // Every stored Connection is read again on each call, and one whose streamid lacks "c_"
        // gets no entry, so spinner positions count only the matching names.
        List<Connection> connections = SugarRecord.listAll(Connection.class);
        // 打印connection
        System.out.println("length:"+connections.size());
        for(int i=0;i<connections.size();i++){
            System.out.println(connections.get(i).name);
            if(connections.get(i).streamid.contains("c_")){// 过滤出机位的编号
                cameraNameList.add(connections.get(i).name);
            }
	    
        }
        final ArrayAdapter adapter = new ArrayAdapter<>(requireActivity(),R.layout.spinner_dropdown_item,cameraNameList);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);


        System.out.println("active_index:" + activeIndex + " "+ cameraNameList.size());
        // An index past the end of the list falls back to 0. For example, camera number 3 with 3
        // names selects the first entry.
        spinner.setSelection((activeIndex >= cameraNameList.size())?0:activeIndex);

      // Writes 0 back only when the stored number is 0 and at least two names are listed; in every
      // other case the stored number stays as it was, even when the selection fell back to 0.
      if(activeIndex == 0 &&  cameraNameList.size() > 1){
        commonViewModel.setCameraNo(0);

}

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("onItemSelected");
                // The first callback this instance receives is taken as the one caused by the
                // initial setSelection and is not written back, and the flag is never reset. For
                // example, with stored number 2 the first callback at position 2 only sets the
                // flag, and a later pick of position 1 stores 1.
                if (isSpinnerInitialized){// 将spinner位置保存到view model里面
                    commonViewModel.setCameraNo(position);
                }
                else{
                    isSpinnerInitialized = true;
                }
                System.out.println("cameraNo:" + commonViewModel.getCameraNo().getValue());

                System.out.println("onItemSelected." + position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_no,container,false);
        spinner = view.findViewById(R.id.camera_no_spinner);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toastViewModel = new ViewModelProvider(requireActivity()).get(ToastViewModel.class);
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        urlViewModel = new ViewModelProvider(requireActivity()).get(UrlViewModel.class);
        subscribe();
        initData();
    }

    /**
     * Keeps the given type, while the framework recreates fragments through the public no-argument
     * constructor below, which leaves type null.
     */
    public CameraNoSpinnerFragment(String type){
        this.type = type;
    }


    public CameraNoSpinnerFragment(){

    }


}
