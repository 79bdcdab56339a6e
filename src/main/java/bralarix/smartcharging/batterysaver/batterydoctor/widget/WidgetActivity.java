/*
 * Lets the user pin home screen widgets. One shared click listener routes each view by id to
 * requestPinWidget with a type number, which picks one of six widget providers and asks the
 * launcher to pin it. Each type is reached from a pair of views. ThemeUtils widget mode is set to
 * false on every pin request and back to true in onDestroy. Pinning happens only on Android 8.0
 * (O) and later; below that a click does nothing.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import bralarix.smartcharging.batterysaver.batterydoctor.R;

import base.BaseActivity;

import app.battery.rate.FontManager;
import utils.ThemeUtils;

public class WidgetActivity extends BaseActivity {
    /**
     * One listener instance is shared by every clickable view; onViewClicked tells them apart by
     * id.
     */
    View.OnClickListener clickListener = this::onViewClicked;

    private void requestPinWidget(int type) {
        // Set to false before the provider is chosen; onDestroy sets it back to true.
        ThemeUtils.setWidgetMode(false);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentName;
        // Types 1 to 5 each map to one provider; 0 and any other value fall back to
        // BatteryWidgetProvider.
        switch (type) {
            case 1:
                componentName = new ComponentName(this, RamWidgetProvider.class);
                break;
            case 2:
                componentName = new ComponentName(this, StorageWidgetProvider.class);
                break;
            case 3:
                componentName = new ComponentName(this, CPUWidgetProvider.class);
                break;
            case 4:
                componentName = new ComponentName(this, DeviceWidgetProvider.class);
                break;
            case 5:
                componentName = new ComponentName(this, Device2WidgetProvider.class);
                break;
            case 0:
            default:
                componentName = new ComponentName(this, BatteryWidgetProvider.class);
                break;
        }

        // Below API 26 the method ends with no pin request and no message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {

                // No extras and no success callback are passed, so this activity never learns
                // whether the user accepted.
                appWidgetManager.requestPinAppWidget(componentName, null, null);
            } else {
                // Shown when the launcher reports that it cannot pin widgets.
                Toast.makeText(this,
                        "The device does not support adding widgets automatically!",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onViewClicked(View view) {
        int id = view.getId();
        // Back is handled before the switch and only finishes the screen.
        if (id == R.id.btnBack) {
            finish();
            return;
        }

        // The type comes from the values here, not from the id names. The Storage pair sends 0
        // (BatteryWidgetProvider), Device2 sends 1 (Ram), Bluetooth 2 (Storage), Battery 3 (CPU),
        // Ram 4 (Device) and Cpu 5 (Device2).
        switch (id) {
            case R.id.btnAddStorage2:
            case R.id.imgAddStorage2:
                requestPinWidget(0);
                return;
            case R.id.btnAddDevice2:
            case R.id.imgAddDevice2:
                requestPinWidget(1);
                return;
            case R.id.btnAddToHomeBluetooth1:
            case R.id.btnAddToHomeBluetooth2:
                requestPinWidget(2);
                return;
            case R.id.btnAddToHomeBattery1:
            case R.id.btnAddToHomeBattery2:
                requestPinWidget(3);
                return;
            case R.id.btnAddToHomeRam1:
            case R.id.btnAddToHomeRam:
                requestPinWidget(4);
                return;
            case R.id.btnAddToHomeCpu1:
            case R.id.btnAddToHomeCpu2:
                requestPinWidget(5);
                return;
            // Any other id is ignored.
            default:
        }
    }

    public void applyTitleStyle() {
        // A fresh FontManager used only for the title; it is not kept in a field.
        FontManager textStyler = new FontManager(this);
        textStyler.applyBold((TextView) findViewById(R.id.txtTitle));
    }

    public void bindClickListeners() {
        // Every findViewById here must find its view in activity_widget, or the setOnClickListener
        // call that follows throws NullPointerException.
        findViewById(R.id.btnBack).setOnClickListener(this.clickListener);

        View btn = findViewById(R.id.btnAddStorage2);
        View img = findViewById(R.id.imgAddStorage2);
        btn.setOnClickListener(this.clickListener);
        img.setOnClickListener(this.clickListener);

        View btnD = findViewById(R.id.btnAddDevice2);
        View imgD = findViewById(R.id.imgAddDevice2);
        btnD.setOnClickListener(this.clickListener);
        imgD.setOnClickListener(this.clickListener);

        View btnB = findViewById(R.id.btnAddToHomeBluetooth1);
        View imgB = findViewById(R.id.btnAddToHomeBluetooth2);
        btnB.setOnClickListener(this.clickListener);
        imgB.setOnClickListener(this.clickListener);

        View btnBat = findViewById(R.id.btnAddToHomeBattery1);
        View imgBat = findViewById(R.id.btnAddToHomeBattery2);
        btnBat.setOnClickListener(this.clickListener);
        imgBat.setOnClickListener(this.clickListener);

        View btnR = findViewById(R.id.btnAddToHomeRam1);
        View imgR = findViewById(R.id.btnAddToHomeRam);
        btnR.setOnClickListener(this.clickListener);
        imgR.setOnClickListener(this.clickListener);

        View btnC = findViewById(R.id.btnAddToHomeCpu1);
        View imgC = findViewById(R.id.btnAddToHomeCpu2);
        btnC.setOnClickListener(this.clickListener);
        imgC.setOnClickListener(this.clickListener);
    }

    public void applyWindowColors() {
        int color = ContextCompat.getColor(this, R.color.navigationBackground);
        ThemeUtils.setStatusBarColor(getWindow(), color);
        getWindow().setNavigationBarColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget);
        bindClickListeners();
        applyTitleStyle();
        applyWindowColors();
    }

    @Override
    public void onDestroy() {
        // Sets widget mode back to true, whether or not a widget was requested.
        ThemeUtils.setWidgetMode(true);
        super.onDestroy();
        // Asks the runtime for a garbage collection after teardown; the runtime may ignore the
        // request.
        Runtime.getRuntime().gc();
    }
}
