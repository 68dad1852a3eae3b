/*
 * Hosts a four-page tab pager (home, data, graph, settings) that is kept in step with a
 * radio-button bar, and routes meter readings and save actions to those pages. After onCreate
 * builds the pages, initBLE runs a chain that asks for location permission, then for location
 * services, then starts scanning. Update-check results, dialog dismissals, permission grants,
 * activity results and a location-provider broadcast all re-enter that chain. Attached fragments
 * are stored as listener interfaces, and onGetData passes each reading to all three with one
 * shared timestamp. Save requests that wait on storage permission keep their kind in typeSaveFile
 * until the permission callback arrives.
 */
package zalvotia.net.cn.iMultimeter.act;

import com.andexert.library.RippleView;
import zalvotia.net.cn.iMultimeter.R;
import zalvotia.net.cn.iMultimeter.act.base.PermissionsCheckActivity;
import zalvotia.net.cn.iMultimeter.adapter.TabPagerAdapter;
import zalvotia.net.cn.iMultimeter.fragments.DataFragment;
import zalvotia.net.cn.iMultimeter.fragments.GraphFragment;
import zalvotia.net.cn.iMultimeter.fragments.HomePageFragment;
import zalvotia.net.cn.iMultimeter.fragments.SettingFragment;
import zalvotia.net.cn.iMultimeter.impl.OnDataSaveListener;
import zalvotia.net.cn.iMultimeter.impl.OnFragListener;
import zalvotia.net.cn.iMultimeter.impl.OnGetDataListener;
import zalvotia.net.cn.iMultimeter.impl.OnGraphDataListener;
import zalvotia.net.cn.iMultimeter.utils.ScreenUtils;
import zalvotia.net.cn.iMultimeter.utils.UpdateUtils;
import zalvotia.net.cn.iMultimeter.views.NoScrollViewPager;
import zalvotia.net.cn.iMultimeter.views.SaveDataPopWindow;
import zalvotia.net.cn.iMultimeterLibrary.bleprofile.BleProfileService;
import zalvotia.net.cn.iMultimeterLibrary.multimeter.MultimeterManager;
import zalvotia.net.cn.iMultimeterLibrary.multimeter.MultimeterService;
import zalvotia.net.cn.iMultimeterLibrary.utils.L;
import zalvotia.net.cn.iMultimeterLibrary.utils.ParseData;
import zalvotia.net.cn.iMultimeterLibrary.utils.T;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Main page with the tab navigation
 */
public class MainActivity extends PermissionsCheckActivity implements View.OnClickListener, OnFragListener, RippleView.OnRippleCompleteListener, UpdateUtils.OnUpdateListener {
    private static final String TAG = "MainActivity";
    private RadioGroup rg_nav;
    private NoScrollViewPager main_view_pager;
    /**
     * Index of the selected pager page, 0 to 3. onPageSelected updates it and save() switches on
     * it.
     */
    private int currentItem = 0;
    private TabPagerAdapter adapter;
    /**
     * Insertion order fixes page indices (0 home, 1 data, 2 graph, 3 setting), which
     * setNavItemAndTitle and the radio switch must mirror.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private HomePageFragment homePageFragment;
    private DataFragment dataFragment;
    private GraphFragment graphFragment;
    private SettingFragment settingFragment;
    /**
     * These three listeners are assigned only in onAttachFragment, so they stay null until the
     * matching fragment attaches.
     */
    private OnGetDataListener onGetDataListener;
    private OnDataSaveListener onDataSaveListener;
    private OnGraphDataListener onGraphDataListener;
    /**
     * Static, so the double-back state is shared by every instance. It holds 0 or 1.
     */
    private static int mBackKeyPressedTimes;
    /**
     * Posts both the delayed rescan and the back-press reset. onDestroy cancels only the rescan.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onServiceBinded and null before that, hence the null checks before disconnect.
     */
    private MultimeterService.MultimeterBinder mBinder;
    private SaveDataPopWindow popWindow;
    private UpdateUtils updateUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unsupported BLE only shows a toast. The pages and listeners are still built.
        if (!ensureBLESupported()) {
            T.showShort(this, R.string.ble_not_supported);
        } else {
            initBLE();
        }
        // Order matters: fragmentList must be filled before initViews hands it to the adapter, and
        // initEvents needs the views found in initViews.
        initData();
        initFragments();
        initViews();
        initEvents();
        L.e(TAG, "屏幕宽度：" + ScreenUtils.getScreenWidth(this));
        L.e(TAG, "屏幕高度：" + ScreenUtils.getScreenHeight(this));
        // Matched by unregisterReceiver in onDestroy.
        registerReceiver(gpsReceiver,makeFilter());
    }

    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A change in location providers, such as the user enabling location, hides any
            // pending permission dialog and restarts the BLE chain.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())){
                hidePermissionDialog();
                initBLE();
            }

        }
    };

    private void initData() {
        updateUtils = UpdateUtils.getUpdateUtils(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void whetherUpdate(Map<Boolean, Map<String, String>> isUpdateData) {
        // Keys are Booleans, so the map has at most two entries. True downloads using its value
        // map, while false or an empty map goes on to initBLE.
        if (!isUpdateData.isEmpty()) {
            for (Map.Entry<Boolean, Map<String, String>> data : isUpdateData.entrySet()) {
                L.e(TAG, "是否需要升级：" + data.getKey());
                if (data.getKey()) {
                    updateUtils.downloadApk(data.getValue());
                } else {
                    initBLE();
                }
            }
        } else {
            initBLE();
        }
    }

    @Override
    public void showDialog(int code, String title, String des) {
        // Skips the dialog while the activity is finishing, so nothing is shown on a window being
        // torn down.
        if (!isFinishing()){
            updateUtils.createTipDialog(code, title, des, this).show();
        }
    }

    @Override
    public void onDialogDismiss() {
        // Closing the update tip dialog continues to the BLE chain.
        initBLE();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        L.e(TAG, "onAttachFragment");
        super.onAttachFragment(fragment);
        // The listeners come from here, not from the fields set in initFragments. SettingFragment
        // is never stored as a listener.
        if (fragment instanceof GraphFragment) {
            onGraphDataListener = (GraphFragment) fragment;
        } else if (fragment instanceof DataFragment) {
            onDataSaveListener = (DataFragment) fragment;
        } else if (fragment instanceof HomePageFragment) {
            onGetDataListener = (HomePageFragment) fragment;
        }

    }

    /**
     * Each call does exactly one step of the chain: request the permission, prompt for location
     * services, or scan. Callbacks call it again until it reaches startScan.
     */
    private void initBLE() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // The request code is the key stored for ACCESS_FINE_LOCATION in permissionArr.
            // onPermissionsGranted only reacts to REQUEST_LOCATION_CODE for location.
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission_location), permissionArr.keyAt(
                    permissionArr.indexOfValue(Manifest.permission.ACCESS_FINE_LOCATION)), Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            if (isGpsOpen(this)) {
                startScan();
            } else {
                // REQUEST_GPS_CODE marks the location-services dialog. onActivityResult calls
                // initBLE again for it whatever the outcome.
                showPermissionDialog(getString(R.string.request_permission_location), REQUEST_GPS_CODE, false);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Only a location grant under REQUEST_LOCATION_CODE restarts the chain. A storage grant
        // resumes the save recorded in typeSaveFile.
        if (requestCode == REQUEST_LOCATION_CODE && list.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            initBLE();
        } else if (requestCode == REQUEST_STORAGE_CODE) {
            saveFile();
        }
    }

    private void saveFile() {
        // 0 saves an Excel file, 1 saves text and 2 saves the graph. The initial -1 matches no
        // branch, so nothing is saved; for example, getStoragePermission(1) followed by a grant
        // calls saveText.
        if(typeSaveFile == 2){
            if(onGraphDataListener != null){
                onGraphDataListener.saveGraph();
            }
        } else if(typeSaveFile == 0){
            if (onDataSaveListener != null) {
                onDataSaveListener.saveExcel();
            }
        } else if(typeSaveFile == 1){
            if (onDataSaveListener != null) {
                onDataSaveListener.saveText();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Denials under any other request code are ignored.
        if (requestCode == REQUEST_LOCATION_CODE || requestCode == REQUEST_STORAGE_CODE) {
            showDialogs(requestCode);
        }
    }

    @Override
    public void cancel(int requestCode) {
        super.cancel(requestCode);
        // A cancelled storage dialog is simply dropped. Otherwise the dialog reappears while
        // location permission is missing, although showDialogs has no branch for REQUEST_GPS_CODE,
        // so that code shows nothing.
        if(requestCode != REQUEST_STORAGE_CODE){
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showDialogs(requestCode);
            }
        }
    }

    /**
     * 显示未获取权限对话框
     *
     * @param requestCode 权限请求码
     */

    private void showDialogs(int requestCode) {
        // Any other request code shows no dialog.
        if (requestCode == REQUEST_LOCATION_CODE) {
            showPermissionDialog(getString(R.string.request_permission_location), REQUEST_LOCATION_CODE, false);
        } else if (requestCode == REQUEST_STORAGE_CODE) {
            showPermissionDialog(getString(R.string.request_permission_storage), REQUEST_STORAGE_CODE, false);
        }
    }

    private void initFragments() {
        homePageFragment = new HomePageFragment();
        dataFragment = new DataFragment();
        graphFragment = new GraphFragment();
        settingFragment = new SettingFragment();
        fragmentList.add(homePageFragment);
        fragmentList.add(dataFragment);
        fragmentList.add(graphFragment);
        fragmentList.add(settingFragment);
    }


    private void initViews() {
        setContentView(R.layout.activity_main);
        rg_nav = findViewById(R.id.rg_nav);
        main_view_pager = findViewById(R.id.main_view_pager);
        adapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
        main_view_pager.setAdapter(adapter);
        // A limit of 4 covers all three other pages from any position, so no page fragment is
        // destroyed when tabs change.
        main_view_pager.setOffscreenPageLimit(4);
    }

    private void initEvents() {
        main_view_pager.setOnPageChangeListener(new MainOnPageChangeListener());
        rg_nav.setOnCheckedChangeListener(new MainOnCheckedChangeListener());
        // The radio bar and the pager update each other. The loop ends because checking the
        // already-checked button, or selecting the current page, fires no further callback.
        setNavItemAndTitle(currentItem);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onReset() {
        // Clears the data and graph pages only. The home page is not reset.
        if (onDataSaveListener != null) {
            onDataSaveListener.reset();
        }
        if (onGraphDataListener != null) {
            onGraphDataListener.reset();
        }
    }

    @Override
    public void onSaveExcel() {
        // Saves directly, without the storage-permission request that getStoragePermission makes.
        if (onDataSaveListener != null) {
            onDataSaveListener.saveExcel();
        }
    }

    @Override
    public void onSaveTxt() {
        if (onDataSaveListener != null) {
            onDataSaveListener.saveText();
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the right-hand title button triggers a save.
        if (rippleView.getId() == R.id.rv_title_right) {
            save();
        }
    }

    private class MainOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * This method will be invoked when a new page becomes selected.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {
            // Recorded before the title update, so save() acts on the newly shown page.
            currentItem = position;
            setNavItemAndTitle(position);
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager#SCROLL_STATE_IDLE
         * @see ViewPager#SCROLL_STATE_DRAGGING
         * @see ViewPager#SCROLL_STATE_SETTLING
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void setNavItemAndTitle(int position) {
        // The last argument is true only for pages 1 and 2, the two pages that save() acts on.
        switch (position) {
            case 0:
                rg_nav.check(R.id.rb_home_page);
                setActivityTitle(this, 0, R.string.app_name, false);
                break;
            case 1:
                rg_nav.check(R.id.rb_data);
                setActivityTitle(this, 0, R.string.app_name, true);
                break;
            case 2:
                rg_nav.check(R.id.rb_graph);
                setActivityTitle(this, 0, R.string.app_name, true);
                break;
            case 3:
                rg_nav.check(R.id.rb_setting);
                setActivityTitle(this, 0, R.string.app_name, false);
                break;
            default:
                break;
        }
    }

    private class MainOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            L.e(TAG,"onCheckedChanged-----");
            // Maps radio ids back to page indices, the reverse of setNavItemAndTitle.
            switch (checkedId) {
                case R.id.rb_home_page:
                    main_view_pager.setCurrentItem(0);

                    break;
                case R.id.rb_data:
                    main_view_pager.setCurrentItem(1);
                    break;
                case R.id.rb_graph:
                    main_view_pager.setCurrentItem(2);
                    break;
                case R.id.rb_setting:
                    main_view_pager.setCurrentItem(3);
                    break;
                default:
                    break;
            }
        }
    }

    public void save() {
        // The data page opens the popup, the graph page saves the graph immediately, and other
        // pages do nothing.
        switch (currentItem) {
            case 1:
                showPopupView();
                break;
            case 2:
                if (onGraphDataListener != null) {
                    onGraphDataListener.saveGraph();
                }
                break;
        }

    }

    private void showPopupView() {
        // Created once and reused, so a second call closes the open popup.
        if (popWindow == null) {
            popWindow = new SaveDataPopWindow(this, this);
        }
        if (popWindow.isShowing()) {
            popWindow.dismiss();
        } else {
            // The x offset is screen width minus popup width, aligning the popup's right edge with
            // the screen's right edge when the title starts at x = 0. For example, 1080 − 400
            // gives 680.
            popWindow.showAsDropDown(findViewById(R.id.activity_title), ScreenUtils.getScreenWidth(this) - popWindow.getWidth(), 0);
        }
    }

    @Override
    protected void bluetoothTurningOff() {
        // Bluetooth going off stops scanning and drops any bound connection.
        super.bluetoothTurningOff();
        L.e(TAG, "bluetoothTurningOff");
        stopScan();
        if (mBinder != null) {
            mBinder.disconnect();
        }
    }

    @Override
    protected void bluetoothStateOn() {
        super.bluetoothStateOn();
        L.e(TAG, "bluetoothStateOn");
        // Scanning restarts 1000 ms after Bluetooth reports on.
        mHandler.postDelayed(reScanRunnable, 1000);
    }

    @Override
    protected void onGetData(String data, List nStatusData) {
        if (onGetDataListener != null) {
            // One timestamp is shared by all three receivers, so the same reading carries the same
            // time on every page.
            String saveTxtTime = ParseData.getTime();
            onGetDataListener.onGetData(data, nStatusData, saveTxtTime);
            onDataSaveListener.onGetData(data, nStatusData, saveTxtTime);
            onGraphDataListener.onGetData(data, nStatusData, saveTxtTime);
            L.e(TAG, "数据是：" + data);
            L.e(TAG, "状态是：" + nStatusData.toString());
        }
    }

    @Override
    protected void onServiceBinded(BleProfileService.LocalBinder binder) {
        // Assumes the bound service hands back a MultimeterBinder.
        mBinder = (MultimeterService.MultimeterBinder) binder;
    }

    @Override
    public void onDeviceDisconnected() {
        super.onDeviceDisconnected();
        if (onGetDataListener != null) {
            onGetDataListener.onDeviceDisconnected();
        }
        // After a disconnect the home page is told first, then a rescan is queued after 1000 ms.
        mHandler.postDelayed(reScanRunnable, 1000);
    }

    @Override
    protected void onIndicationSuccess() {
        // The home page is told it is connected only once indications succeed.
        super.onIndicationSuccess();
        if (onGetDataListener != null) {
            onGetDataListener.onDeviceConnected();
        }
    }

    /**
     * A single shared instance, so removeCallbacks in onDestroy cancels every queued rescan.
     */
    private Runnable reScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown cancels pending rescans, stops scanning, disconnects, and marks the shared
        // manager as not started.
        unregisterReceiver(gpsReceiver);
        L.e(TAG, "MainActivity onDestroy");
        mHandler.removeCallbacks(reScanRunnable);
        stopScan();
        if (mBinder != null) {
            mBinder.disconnect();
        }
        MultimeterManager.getMultimeterManager().setStarted(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A second Back within 2000 ms finishes the activity. For example, a press at 0 s shows
        // the toast, a press at 1.5 s exits, and a press at 2.5 s would show the toast again. Back
        // is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackKeyPressedTimes == 0) {
                T.showShort(this, getString(R.string.main_back_warnning));
                mBackKeyPressedTimes = 1;
                //延时2秒判定两次点击退出事件中断
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBackKeyPressedTimes = 0;
                    }
                }, 2000);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup shows, any touch only closes it and is consumed.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a settings screen rechecks location permission, always reruns the chain
        // for REQUEST_GPS_CODE, and resumes the pending save once storage permission is held.
        if (requestCode == REQUEST_LOCATION_CODE) {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showDialogs(REQUEST_LOCATION_CODE);
            } else {
                initBLE();
            }
        } else if (requestCode == REQUEST_GPS_CODE) {
            initBLE();
        } else if (requestCode == REQUEST_STORAGE_CODE) {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showDialogs(REQUEST_STORAGE_CODE);
            } else {
                saveFile();
            }
        }
    }

    /**
     * Save kind for saveFile: -1 means none, 0 Excel, 1 text, 2 graph. Set by
     * getStoragePermission.
     */
    private int typeSaveFile = -1;

    public void getStoragePermission(int style){
        typeSaveFile = style;
        // The save itself runs later, from onPermissionsGranted or onActivityResult, not here.
        EasyPermissions.requestPermissions(this, getString(R.string.request_permission_storage), REQUEST_STORAGE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
