/*
 * Builds the About screen. It tints the status bar to the app background colour and makes the back
 * button finish the activity. It sets the fonts of the title, name and version views, and fills
 * the version line from this package's versionName, formatted through the version_name string
 * resource.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;
import bralarix.smartcharging.batterysaver.batterydoctor.R;

/**
 * The About screen that the main menu opens: the app's name and version, and back.
 */
public class AppInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        FontManager fontManager = new FontManager(this);
        fontManager.applyBold((TextView) findViewById(R.id.title_actionbar));
        fontManager.applyBold((TextView) findViewById(R.id.tv_app_name));
        TextView version = findViewById(R.id.tv_version);
        fontManager.applyRegular(version);
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version.setText(getString(R.string.version_name, name));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup throws, the version line is set to empty text, which also
            // clears anything the layout put there.
            version.setText(null);
        }
    }
}
