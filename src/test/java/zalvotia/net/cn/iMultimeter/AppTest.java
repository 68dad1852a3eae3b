/*
 * Drives the whole app under Robolectric. start sets BLE support, location permission and the
 * location provider by one flag, stores the update URL, registers a MultimeterService binder and
 * builds MainActivity; connect then lets the Multimeter advertise and accept. Tests push frames
 * with meter.send and advance the paused main looper with idle, whose virtual milliseconds are
 * what the service's sampling gap measures. await covers results that take real time, such as file
 * saves and the update check.
 */
package zalvotia.net.cn.iMultimeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import zalvotia.net.cn.iMultimeter.act.AboutUsActivity;
import zalvotia.net.cn.iMultimeter.act.DataSamplingActivity;
import zalvotia.net.cn.iMultimeter.act.MainActivity;
import zalvotia.net.cn.iMultimeter.act.SavedFileDescActivity;
import zalvotia.net.cn.iMultimeter.utils.UpdateUtils;
import zalvotia.net.cn.iMultimeter.views.SplineChartView;
import zalvotia.net.cn.iMultimeterLibrary.multimeter.MultimeterService;
import zalvotia.net.cn.iMultimeterLibrary.utils.SPUtils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.andexert.library.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.Multimeter;
import jxl.Sheet;
import jxl.Workbook;
import update.UpdateServer;

/**
 * The app as a user works it; start() plays Android's part, with the service that Robolectric
 * does not create.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION"};
    static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    final Application app = RuntimeEnvironment.getApplication();
    final Multimeter meter = new Multimeter();
    final File folder = new File(Environment.getExternalStorageDirectory(), "bluetoothmultimeter");
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * The adapter is on in every case; the chart reset drops points left by an earlier start or
     * test, which points() would otherwise count.
     */
    void start(boolean allowed, String updateUrl) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, allowed);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (allowed) shadowOf(app).grantPermissions(LOCATION);
        Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, allowed ? "gps" : "");
        SPUtils.put(app, UpdateUtils.UPDATE_URL, updateUrl);
        // One chart serves the process, which outlives activities.
        SplineChartView.getLineGraphView(app).reset();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultimeterService.class),
                Robolectric.setupService(MultimeterService.class).onBind(null));
        // setup() runs create, start, resume and visible, so views are laid out and clickable;
        // controller is kept for recreate.
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    void connect() {
        start(true, "http://localhost:1/");
        reconnect();
    }

    /**
     * advertise reaches only the scans registered right now, and accept takes the device's newest
     * GATT. So the app must be scanning already and must have called connectGatt by the first
     * idle(0); otherwise accept throws.
     */
    void reconnect() {
        meter.advertise();
        idle(0);
        meter.accept();
        idle(0);
    }

    /**
     * Moves the paused main looper's clock on by millis and runs what falls due; SystemClock moves
     * with it, so the service's gap check counts these virtual milliseconds.
     */
    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs up to 500 rounds of due main-thread tasks, each followed by a 10 ms real sleep, about 5
     * s in all; a timeout returns quietly and leaves the failure to the next assertion.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(10);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each item's toString loses its last two space-separated words and gains '; '. For a BleData
     * whose time comes from ParseData.getTime, '12.3 DC V date clock' becomes '12.3 DC V; '.
     */
    String rows() {
        ListView list = activity.findViewById(R.id.lv_show_data);
        String rows = "";
        for (int i = 0; i < list.getCount(); i++) {
            rows += list.getItemAtPosition(i).toString().replaceAll(" \\S+ \\S+$", "; ");
        }
        return rows;
    }

    int points() {
        return SplineChartView.getLineGraphView(activity).getmSeries().getItemCount();
    }

    /**
     * Sends 0.5, 1.5, ... a virtual second apart: at the default 60 a minute the gap is 60000 / 60
     * = 1000 ms, so each one passes.
     */
    void send(int count) {
        for (int i = 0; i < count; i++) {
            meter.send(i + ".5", "DC", "V");
            idle(1000);
        }
    }

    boolean scanning() {
        return Multimeter.scanCallbacks().size() > 0;
    }

    /**
     * The latest dialog must be showing with this message. Tests chain calls, so each click must
     * leave the next expected dialog as the latest.
     */
    void answer(int message, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(R.id.tv_content)).getText());
        dialog.findViewById(button).performClick();
    }

    /** README's start: sends -Dreadings ("text:FLAG,FLAG;...") and prints the screens. */
    public void start() {
        connect();
        for (String reading : System.getProperty("readings", "012.3:DC,V").split(";")) {
            // The part before the first ':' is the display. The appended ': ' gives a reading
            // without flags a second part, which trims to '' and goes out as one empty flag name:
            // index -1, bit 31, carried by no frame byte.
            meter.send(reading.split(":")[0], (reading + ": ").split(":")[1].trim().split(","));
            idle(1000);
            String home = "Home:";
            for (int id : new int[]{R.id.tv_value, R.id.tv_unit, R.id.tv_ac, R.id.tv_dc, R.id.tv_auto, R.id.tv_hold, R.id.tv_state}) {
                if (activity.findViewById(id).getVisibility() == View.VISIBLE) home += " " + text(activity, id);
            }
            System.out.println(home);
        }
        System.out.println("Data: " + rows());
    }

    @Test
    public void startKeepsAStoredRateAndTabsShowTheirPages() {
        SPUtils.put(app, "SAMPLING_RATE", 30);
        // The rate is stored before the application's onCreate, which is expected to leave it as
        // it is.
        app.onCreate();
        assertEquals(30, SPUtils.get(app, "SAMPLING_RATE", -1));
        connect();
        int[] tabs = {R.id.rb_setting, R.id.rb_graph, R.id.rb_data, R.id.rb_home_page};
        // Settings, graph, data and home select pages 3, 2, 1 and 0; the title's right-hand action
        // shows only on graph and data, i 1 and 2.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertEquals(3 - i, ((ViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
            assertEquals(i == 1 || i == 2, activity.findViewById(R.id.rv_title_right).isShown());
        }
    }

    @Test
    public void secondBackWithinTwoSecondsCloses() {
        connect();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Press 1 is followed by 2.1 virtual seconds, past the two-second window, so press 2
        // counts as a first press again; press 3 follows at once and is the only one that
        // finishes.
        for (int press = 1; press <= 3; press++) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals(press == 3, activity.isFinishing());
            idle(press == 1 ? 2100 : 0);
        }
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBleToastsAndLocationIsAskedForBeforeTheScan() {
        start(false, "http://localhost:1/");
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
        // BLE support is switched on only after the toast, so the flow below can end in a scan.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        activity.onRequestPermissionsResult(10001, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial the location dialog is expected back even after Cancel; Settings then
        // opens the app details screen.
        answer(R.string.request_permission_location, R.id.btn_cancel);
        answer(R.string.request_permission_location, R.id.btn_settings);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        shadowOf(app).grantPermissions(LOCATION);
        // Coming back with the permission granted brings the dialog again, now leading to the
        // location source settings because providers are still off.
        shadowOf(activity).receiveResult(details, 0, null);
        answer(R.string.request_permission_location, R.id.btn_settings);
        Intent location = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.getAction());
        // Returning with providers off keeps the dialog up; only the PROVIDERS_CHANGED broadcast
        // after gps is allowed closes it and starts the scan.
        shadowOf(activity).receiveResult(location, 0, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(scanning());
    }

    @Test
    public void readingsReachHomeDataAndGraphAtTheSamplingRate() {
        connect();
        activity = controller.recreate().get();
        reconnect();
        assertTrue(meter.isIndicating());
        assertEquals("connected", text(activity, R.id.tv_state));
        meter.send("012.3", "DC", "AUTO", "V");
        // Sent 0 ms after 012.3, inside the 1000 ms gap, so the service drops it.
        meter.send("999", "DC", "V");
        idle(1000);
        meter.send("0.L", "MINUS", "OHM");
        idle(1000);
        assertEquals("-0.L", text(activity, R.id.tv_value));
        // Each idle(1000) leaves exactly the gap, so 0.L, 5 and .3300 all pass; together with
        // 012.3 they make the four chart points.
        meter.send("5", "DC", "k");
        idle(1000);
        meter.send(".3300", "AC", "k", "HZ");
        idle(0);
        // The last frame has AC, k and HZ but not AUTO, hence kHz, AC shown and AUTO hidden.
        assertEquals(".3300 kHz", text(activity, R.id.tv_value) + " " + text(activity, R.id.tv_unit));
        assertTrue(activity.findViewById(R.id.tv_ac).isShown());
        assertFalse(activity.findViewById(R.id.tv_auto).isShown());
        // The list is expected to hold three of the four passed frames, all but the 5 k one, with
        // numbers shown as 12.3 and 0.33 rather than as displayed.
        assertEquals("12.3 DC V; -0.L Ω; 0.33 AC kHz; ", rows());
        assertEquals(4, points());
    }

    @Test
    public void lostLinkScansAgainAndBluetoothOffClosesIt() {
        connect();
        meter.drop();
        idle(0);
        assertEquals("disconnected", text(activity, R.id.tv_state));
        assertFalse(scanning());
        idle(1000);
        reconnect();
        assertTrue(meter.isIndicating());
        // Turning off must close the GATT and stop scanning; turning on leaves that GATT closed
        // and scans again.
        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_ON}) {
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle(1000);
            assertTrue(shadowOf(meter.gatt).isClosed());
            assertEquals(state == BluetoothAdapter.STATE_ON, scanning());
        }
    }

    /**
     * onComplete gets the title's right-hand view, as a click would pass it. item picks an entry
     * of the popup that opens; 0 means no popup, as on the graph tab.
     */
    void save(int tab, int item) {
        activity.findViewById(tab).performClick();
        activity.onComplete(activity.findViewById(R.id.rv_title_right));
        if (item != 0) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Waits for any toast and expects it to name the first file with the extension; resetting
     * toasts makes the next call wait for a new one.
     */
    File saved(String extension) throws InterruptedException {
        await(() -> ShadowToast.getLatestToast() != null);
        File[] files = folder.listFiles((dir, name) -> name.endsWith(extension));
        assertEquals("Saved to " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        return files[0];
    }

    @Test
    public void dataIsSavedAsExcelOrTextOnceStorageIsAllowedOrCleared() throws Exception {
        connect();
        send(2);
        save(R.id.rb_data, R.id.tv_excel);
        // The first Excel save asks for storage; after a denial, Cancel in the storage dialog is
        // expected to close it without saving.
        assertEquals(STORAGE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(10000, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        answer(R.string.request_permission_storage, R.id.btn_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(STORAGE);
        // Granting the permission and delivering code 10000 again is expected to finish the
        // pending Excel save.
        activity.onRequestPermissionsResult(10000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        Sheet sheet = Workbook.getWorkbook(saved(".xls")).getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals("1.5 DC V", sheet.getCell(0, 2).getContents() + " " + sheet.getCell(1, 2).getContents());
        save(R.id.rb_data, R.id.tv_text);
        assertTrue(new String(Files.readAllBytes(saved(".txt").toPath())).contains("\n0.5\tDC V\t20"));
        // Clear empties both the list and the chart, so the next Excel save only toasts No data
        // and the folder keeps the .xls and .txt files.
        save(R.id.rb_data, R.id.tv_clear);
        assertEquals("", rows());
        assertEquals(0, points());
        save(R.id.rb_data, R.id.tv_excel);
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        assertEquals(2, folder.list().length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void graphDrawsTheReadingsAndIsSavedFromTwoPoints() throws Exception {
        connect();
        send(1);
        // One reading gives one point, and once storage is granted the graph save is expected to
        // toast No data.
        save(R.id.rb_graph, 0);
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(10000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Two more readings make three points; native graphics mode makes the comparison with a
        // blank bitmap of the same size a real pixel check.
        send(2);
        View chart = SplineChartView.getLineGraphView(activity).getView();
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        assertFalse(bitmap.sameAs(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        save(R.id.rb_graph, 0);
        assertTrue(saved(".png").length() > 0);
    }

    /** Taps the row and plays its ripple; the screen opens, then closes. */
    <T extends Activity> T open(int row, Class<T> screen) {
        activity.findViewById(R.id.rb_setting).performClick();
        RippleView ripple = (RippleView) ((ListView) activity.findViewById(R.id.lv_settings)).getChildAt(row);
        ripple.animateRipple(10, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888));
        // The bound is inclusive: with a duration of 400 and a frame rate of 10, the loop draws 42
        // times, more than the ripple's 40 frames.
        for (int i = 0; i <= ripple.getRippleDuration() / ripple.getFrameRate() + 1; i++) {
            ripple.draw(canvas);
        }
        // Robolectric records the intent without launching it, so the screen is built from it
        // here. Its title must match the row's Settings_Arr entry, and its left title button must
        // finish it.
        T opened = Robolectric.buildActivity(screen, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(app.getResources().getStringArray(R.array.Settings_Arr)[row], text(opened, R.id.tv_title));
        opened.findViewById(R.id.ib_title_left).performClick();
        assertTrue(opened.isFinishing());
        return opened;
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        connect();
        ListView rates = open(0, DataSamplingActivity.class).findViewById(R.id.lv_sampling);
        assertEquals("60 readings a minute", rates.getItemAtPosition(rates.getCheckedItemPosition()));
        // Item 3 is checked by timing: readings a second apart yield 0.5, 2.5 and 4.5. That fits
        // 30 a minute, whose 60000 / 30 = 2000 ms gap passes the readings at 0, 2000 and 4000 ms.
        shadowOf(rates).performItemClick(3);
        send(5);
        assertEquals("0.5 DC V; 2.5 DC V; 4.5 DC V; ", rows());
        assertEquals("Version 1.0.1", text(open(1, AboutUsActivity.class), R.id.tv_version));
        SavedFileDescActivity saved = open(2, SavedFileDescActivity.class);
        Spanned stepOne = (Spanned) ((TextView) saved.findViewById(R.id.tv_step_one_desc)).getText();
        assertEquals(1, stepOne.getSpans(0, stepOne.length(), ImageSpan.class).length);
        assertTrue(text(saved, R.id.tv_step_three_desc).contains("bluetoothmultimeter"));
    }

    /** Without BLE or location, only the BLE start after the update check asks for location. */
    boolean bleStarted() {
        return shadowOf(activity).getLastRequestedPermission() != null;
    }

    void update(int versionCode, byte[] apk) throws Exception {
        // The server is closed once the wait ends, on a BLE start, a started activity or an alert
        // dialog, whichever comes first.
        try (UpdateServer server = new UpdateServer(versionCode, apk)) {
            start(false, server.url("/version"));
            await(() -> bleStarted() || shadowOf(activity).peekNextStartedActivity() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    @Test
    public void updateCheckInstallsANewerVersionElseStartsBle() throws Exception {
        byte[] apk = {'P', 'K', 3, 4};
        File saved = new File(app.getExternalFilesDir(null), "update.apk");
        // 4 is expected to count as newer: no BLE start, an install intent of the APK type, and
        // the bytes saved in update.apk.
        update(4, apk);
        assertFalse(bleStarted());
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        saved.delete();
        update(3, apk);
        assertTrue(bleStarted());
        assertFalse(saved.exists());
        // An unreachable update URL is expected to fall back to BLE with no alert.
        start(false, "http://localhost:1/");
        await(this::bleStarted);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A newer version without an apk body is expected to show an alert and hold BLE back until
        // the alert is dismissed.
        update(4, null);
        assertFalse(bleStarted());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(0);
        assertTrue(bleStarted());
    }
}
