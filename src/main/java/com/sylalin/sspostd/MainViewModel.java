/*
 * Holds the main screen's ad image URL list. It is built on the first getAdImageLiveData call from
 * GCFunc's configured URLs, and a bundled asset image is used when none are configured.
 */
package com.sylalin.sspostd;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sylalin.sspostd.common.GCFunc;

import java.util.ArrayList;

public class MainViewModel extends ViewModel {
    MutableLiveData<ArrayList<String>> adImageLiveData;

    public MutableLiveData<ArrayList<String>> getAdImageLiveData() {
        // The list is built once per ViewModel, so it is read a single time and kept across
        // configuration changes.
        if (adImageLiveData == null) {
            adImageLiveData = new MutableLiveData<>();
            //设备广告图
            ArrayList<String> adImageUrls = GCFunc.getAdImageUrls();
            //如果没有广告，给一张默认广告
            if (adImageUrls.size() == 0) {
                adImageUrls.add("file:///android_asset/image/abc_banner.jpg");
            }
            adImageLiveData.setValue(adImageUrls);
        }
        return adImageLiveData;
    }
}
