/*
 * Hosts two child tabs, showing and upcoming movies, in a FragmentTabHost above a city spinner. On
 * creation it fetches the city list with ApiManager.citycode on a background thread. The handler
 * then builds the spinner from ApiManager.cityList. Choosing a city stores its code and name in
 * static fields, then clears and reloads whichever tab is current.
 */
package com.lorvania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.api.ApiManager;
import com.lorvania.api.entity.City;

import java.util.List;

/**
 * 电影Fragment 有 正在热映和即将上映的显示
 *
 */
public class MovieFragment extends Fragment {

    @ViewInject(android.R.id.tabhost)
    private FragmentTabHost tabHost;
    /**
     * Set to the same list object as ApiManager.cityList when the handler runs, and backs the
     * spinner adapter.
     */
    private List<City> cityList = null;
    @ViewInject(R.id.movie_area_spinner)
    public Spinner spinner;
    public ArrayAdapter<City> cityAdapter;

    // 当前行政区划ID
    public static String xzqhid = "";
    /**
     * The default name is used until a city is selected; as a static field the value is shared by
     * every instance.
     */
    public static String dqxzqhName = "长沙市";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_movie, container, false);
        ViewUtils.inject(this, view);

        // setup must run before addTab, and the tab fragments are owned by this fragment's child
        // manager.
        this.tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        // Tab order matters because index 0 (showing) and index 1 (upcoming) are hard-coded in the
        // buttons and the spinner listener.
        this.tabHost.addTab(this.tabHost.newTabSpec("showing").setIndicator("1"), MovieShowingFragment.class, null);
        this.tabHost.addTab(this.tabHost.newTabSpec("upcoming").setIndicator("2"), MovieUpComingFragment.class, null);

        // 获取城市列表
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The result is posted with what 0, but handleMessage reads neither field and uses
                // ApiManager.cityList directly.
                boolean bo = ApiManager.citycode();
                Message ms = handler.obtainMessage();
                ms.obj = bo;
                ms.what = 0;
                handler.sendMessage(ms);
            }
        }).start();
        return view;
    }

    @OnClick(R.id.movie_showing_btn)
    public void showingBtnFn(View v) {
        tabHost.setCurrentTab(0);
    }

    @OnClick(R.id.movie_upcoming_btn)
    public void upcomingBtnFn(View v) {
        tabHost.setCurrentTab(1);
    }

    // 加载城市
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            cityList = ApiManager.cityList;
            // ArrayAdapter displays each City through its toString.
            cityAdapter = new ArrayAdapter<City>(getActivity(), R.layout.spinner_selected_item, cityList);
            cityAdapter.setDropDownViewResource(R.layout.ctl_spinner_drop_down_item);

            spinner.setAdapter(cityAdapter);

            // 选择城市
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    City city = (City) spinner.getItemAtPosition(position);
                    if (city != null) {
                        // 当前选择的城市ID
                        xzqhid = city.getCitycode();
                        // 当前选择的城市名称
                        dqxzqhName = city.getName();
                        // The static id and name are updated even when the code is null or empty;
                        // only the reload is skipped.
                        if (null != xzqhid && !"".equals(xzqhid)) {

                            // The current tab decides which of the two fragments is refreshed for
                            // the new city.
                            int count = MovieFragment.this.tabHost.getCurrentTab();
                            FragmentManager childFragmentManager = getChildFragmentManager();

                            if (count == 0) {
                                // The code relies on the child manager listing the showing
                                // fragment first and the upcoming fragment second.
                                MovieShowingFragment mc = (MovieShowingFragment) childFragmentManager.getFragments().get(0);
                                // The adapter is cleared before getAdapterData so the previous
                                // city's movies are not left in the list.
                                mc.adapter.removeAll();
                                mc.getAdapterData();

                            } else {
                                MovieUpComingFragment mc = (MovieUpComingFragment) childFragmentManager.getFragments().get(1);
                                mc.adapter.removeAll();
                                mc.getAdapterData();
                            }

                        }
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected the spinner falls back to the first city in the list.
                    spinner.setSelection(0);
                }
            });

        }

    };

}
