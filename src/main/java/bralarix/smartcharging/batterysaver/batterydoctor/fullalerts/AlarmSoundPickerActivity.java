/*
 * Lets the user pick an alert sound and volume for one of six alert modes, numbered 0 to 5, which
 * the launching intent chooses. onCreate reads that mode and its stored settings, lists the
 * bundled asset sounds followed by the device ringtones, marks the stored choice, and wires a
 * sound switch and a volume seek bar that write straight to the settings store under keys for that
 * mode. Tapping a row saves its name and path, then previews it on the notification stream at the
 * chosen volume. The notification volume read at startup is put back, and the player released,
 * when the activity finishes or is destroyed.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;

import bralarix.smartcharging.batterysaver.batterydoctor.R;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.IndicatorSeekBar;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.OnSeekChangeListener;
import bralarix.smartcharging.batterysaver.batterydoctor.view.indicatorseekbar.SeekParams;

import java.util.ArrayList;
import java.util.Iterator;

import app.battery.BatteryDatabase;

import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.adapter.AdapterRingtoneList;

import bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.model.RingtoneItem;

import app.battery.rate.FontManager;
import app.battery.rate.SystemUtils;

public class AlarmSoundPickerActivity extends AppCompatActivity {
    /**
     * Asset sounds come first, then device ringtones, and positions match the adapter positions
     * passed to selectRingtone.
     */
    private final ArrayList<RingtoneItem> ringtones = new ArrayList<>();
    private AudioManager audioManager;
    /**
     * The notification stream volume read in initSettings; restoreVolumeAndReleasePlayer sets the
     * stream back to it.
     */
    private int originalVolume = -1;
    private BatteryDatabase settings;
    /**
     * Treated as a percentage of maxVolume; loaded from the settings for the current mode and then
     * updated by the seek bar.
     */
    private int volumePercent = -1;
    /**
     * Replaced in initSettings by the real maximum of the notification stream.
     */
    private int maxVolume = 15;
    /**
     * Taken from the intent extra; it decides the title and every settings key read or written
     * here.
     */
    private int pickMode = 0;
    private FontManager typefaceHelper;
    /**
     * Holds the preview of the last tapped sound; each new tap replaces it.
     */
    private MediaPlayer mediaPlayer;
    private String selectedSound;
    private TextView titleView;

    /**
     * Returns the position of the first checked item, or 0 when none is checked, which keeps the
     * scroll target near the top.
     */
    private int getSelectedIndex() {
        Iterator<RingtoneItem> it = this.ringtones.iterator();
        while (it.hasNext()) {
            RingtoneItem ringtoneItem = it.next();
            if (ringtoneItem.isChecked) {
                return this.ringtones.indexOf(ringtoneItem);
            }
        }
        return 0;
    }

    private void setupBackButton() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(view -> {
            AlarmSoundPickerActivity.this.onBackClick(view);
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Only modes 1 to 5 store this flag; in mode 0 the switch is hidden, so this is never reached
     * from it.
     */
    private void onSoundSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (this.pickMode == 1) {
            this.settings.saveStaticBoolean("KEY_FULL_REMINDER_SOUND", isChecked);
        } else if (this.pickMode == 2) {
            this.settings.saveStaticBoolean("KEY_BATTERY_LOW_SOUND", isChecked);
        } else if (this.pickMode == 3) {
            this.settings.saveStaticBoolean("KEY_BATTERY_TEMP_SOUND", isChecked);
        } else if (this.pickMode == 4) {
            this.settings.saveStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE", isChecked);
        } else if (this.pickMode == 5) {
            this.settings.saveStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE", isChecked);
        }
    }

    /**
     * Matches entries to selectedSound ignoring case. If selectedSound were null, the first
     * comparison would throw, and the empty catch would leave the list with whatever had been
     * added before that point.
     */
    private void loadRingtones() {
        try {
            for (String ringtoneName: getResources().getStringArray(R.array.ringtone_app)) {
                RingtoneItem item = new RingtoneItem();
                if (this.selectedSound.equalsIgnoreCase(ringtoneName)) {
                    item.isChecked = true;
                }
                item.ringtoneName = ringtoneName;
                // Derives the asset file name from the display name, so "Soft Bell" becomes
                // "soft-bell.ogg"; the asset must use exactly that name or the preview fails.
                item.ringtonePath = ringtoneName.toLowerCase().replace(" ", "-") + ".ogg";
                this.ringtones.add(item);
            }
            // Device ringtones are appended after the assets; a device title equal to an asset
            // name also becomes checked, so two rows can be marked.
            RingtoneManager manager = new RingtoneManager(this);
            // Only ringtones are listed, not notification or alarm sounds.
            manager.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = manager.getCursor();
            while (cursor.moveToNext()) {
                RingtoneItem item2 = new RingtoneItem();
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                // The URI is looked up by the cursor's current position, so it must be read before
                // the cursor moves on.
                Uri ringtoneUri = manager.getRingtoneUri(cursor.getPosition());
                if (this.selectedSound.equalsIgnoreCase(title)) {
                    item2.isChecked = true;
                }
                item2.ringtoneName = title;
                item2.ringtoneUri = ringtoneUri;
                item2.isDeviceRingtone = true;
                this.ringtones.add(item2);
            }
        } catch (Exception unused) {
        }
        // The list is set up even when loading failed partway, so it shows only the items gathered
        // before the failure.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_ringtone);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AdapterRingtoneList ringtoneAdapter = new AdapterRingtoneList(this.ringtones, this.typefaceHelper);
        ringtoneAdapter.setAdapterPosClickCallback(position -> selectRingtone(position));
        recyclerView.setAdapter(ringtoneAdapter);
        // Aims a few rows past the selection so the checked row ends up in view; for example,
        // selection 3 in 20 items scrolls to 8, while selection 18 is clamped to 19.
        recyclerView.smoothScrollToPosition(Math.min(getSelectedIndex() + 5, this.ringtones.size() - 1));
    }

    /**
     * Must run after setContentView because it looks up the title view, and before loadRingtones
     * and setupVolumeBar, which read selectedSound, volumePercent and maxVolume.
     */
    private void initSettings() {
        this.settings = new BatteryDatabase(this);
        this.typefaceHelper = new FontManager(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so a launch without this extra falls into
            // the anti-theft mode.
            this.pickMode = extras.getInt("EXTRAS_PICK_SOUND_MODE");
        }
        this.titleView = (TextView) findViewById(R.id.title_actionbar);
        // A mode outside 0 to 5 matches no branch here, leaving selectedSound null and
        // volumePercent at -1.
        if (this.pickMode == 0) {
            this.titleView.setText(R.string.anti_theft);
            this.selectedSound = this.settings.getStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND");
            this.volumePercent = this.settings.getStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME");
        } else if (this.pickMode == 1) {
            this.titleView.setText(R.string.full_charge_reminder);
            this.selectedSound = this.settings.getStaticString("KEY_FULL_REMINDER_ALARM_SOUND");
            this.volumePercent = this.settings.getStaticInt("KEY_FULL_REMINDER_VOLUME");
        } else if (this.pickMode == 2) {
            this.titleView.setText(R.string.battery_low);
            this.selectedSound = this.settings.getStaticString("KEY_BATTERY_LOW_ALARM_SOUND");
            this.volumePercent = this.settings.getStaticInt("KEY_BATTERY_LOW_ALARM_VOLUME");
        } else if (this.pickMode == 3) {
            this.titleView.setText(R.string.temperature);
            this.selectedSound = this.settings.getStaticString("KEY_BATTERY_TEMP_ALARM_SOUND");
            this.volumePercent = this.settings.getStaticInt("KEY_BATTERY_TEMP_ALARM_VOLUME");
        } else if (this.pickMode == 4) {
            this.titleView.setText(R.string.plug_in);
            this.selectedSound = this.settings.getStaticString("KEY_BATTERY_PLUGIN_SOUND");
            this.volumePercent = this.settings.getStaticInt("KEY_BATTERY_PLUGIN_SOUND_VOLUME");
        } else if (this.pickMode == 5) {
            this.titleView.setText(R.string.un_plug);
            this.selectedSound = this.settings.getStaticString("KEY_BATTERY_UNPLUG_SOUND");
            this.volumePercent = this.settings.getStaticInt("KEY_BATTERY_UNPLUG_SOUND_VOLUME");
        }
        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before any volume change so the user's own level can be put back later.
        this.originalVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    }

    private void applyFont() {
        this.typefaceHelper.applyBold(this.titleView);
    }

    /**
     * setCheckedNoEvent shows the stored state without firing a change, and the listener is
     * attached only afterwards, so opening the screen saves nothing.
     */
    private void setupSoundSwitch() {
        SwitchButton switchButton = (SwitchButton) findViewById(R.id.sw_alarm_sound);
        if (this.pickMode == 0) {
            switchButton.setVisibility(View.GONE);
        } else if (this.pickMode == 1) {
            switchButton.setCheckedNoEvent(this.settings.getStaticBoolean("KEY_FULL_REMINDER_SOUND"));
        } else if (this.pickMode == 2) {
            switchButton.setCheckedNoEvent(this.settings.getStaticBoolean("KEY_BATTERY_LOW_SOUND"));
        } else if (this.pickMode == 3) {
            switchButton.setCheckedNoEvent(this.settings.getStaticBoolean("KEY_BATTERY_TEMP_SOUND"));
        } else if (this.pickMode == 4) {
            switchButton.setCheckedNoEvent(this.settings.getStaticBoolean("KEY_BATTERY_PLUGIN_ENABLE"));
        } else if (this.pickMode == 5) {
            switchButton.setCheckedNoEvent(this.settings.getStaticBoolean("KEY_BATTERY_UNPLUG_ENABLE"));
        }
        switchButton.setOnCheckedChangeListener((compoundButton, isChecked) -> onSoundSwitchChanged(compoundButton, isChecked));
    }

    private void setupVolumeBar() {
        IndicatorSeekBar indicatorSeekBar = (IndicatorSeekBar) findViewById(R.id.seek_bar_volume);
        indicatorSeekBar.setTypeface(this.typefaceHelper.getRegularTypeface());
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                try {
                    AlarmSoundPickerActivity.this.volumePercent = seekParams.progress;
                    // Integer division truncates, so maxVolume 7 at 50 percent gives 350 / 100 =
                    // 3.
                    int max = (AlarmSoundPickerActivity.this.maxVolume * AlarmSoundPickerActivity.this.volumePercent) / 100;
                    // audioManager is set to null after the volume is restored, so once the
                    // activity is finishing, dragging no longer changes the system volume.
                    if (AlarmSoundPickerActivity.this.audioManager != null) {
                        AlarmSoundPickerActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, max, 0);
                    }
                } catch (Exception unused) {
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // Only the live stream volume changes while dragging; the percent is saved under
                // the current mode's key when the touch is released.
                if (AlarmSoundPickerActivity.this.pickMode == 0) {
                    // volumePercent is written as it stands when a drag ends.
                    AlarmSoundPickerActivity.this.settings.saveStaticInt("COLUMN_ANTI_THEFT_SETTING_VOLUME", AlarmSoundPickerActivity.this.volumePercent);
                } else if (AlarmSoundPickerActivity.this.pickMode == 1) {
                    AlarmSoundPickerActivity.this.settings.saveStaticInt("KEY_FULL_REMINDER_VOLUME", AlarmSoundPickerActivity.this.volumePercent);
                } else if (AlarmSoundPickerActivity.this.pickMode == 2) {
                    AlarmSoundPickerActivity.this.settings.saveStaticInt("KEY_BATTERY_LOW_ALARM_VOLUME", AlarmSoundPickerActivity.this.volumePercent);
                } else if (AlarmSoundPickerActivity.this.pickMode == 3) {
                    AlarmSoundPickerActivity.this.settings.saveStaticInt("KEY_BATTERY_TEMP_ALARM_VOLUME", AlarmSoundPickerActivity.this.volumePercent);
                } else if (AlarmSoundPickerActivity.this.pickMode == 4) {
                    AlarmSoundPickerActivity.this.settings.saveStaticInt("KEY_BATTERY_PLUGIN_SOUND_VOLUME", AlarmSoundPickerActivity.this.volumePercent);
                } else if (AlarmSoundPickerActivity.this.pickMode == 5) {
                    AlarmSoundPickerActivity.this.settings.saveStaticInt("KEY_BATTERY_UNPLUG_SOUND_VOLUME", AlarmSoundPickerActivity.this.volumePercent);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });
        // Starts the bar at the stored percent for the current mode.
        indicatorSeekBar.setProgress((float) this.volumePercent);
    }

    /**
     * Saves the chosen name together with a path under the mode's keys. The same path key holds a
     * content URI string for device ringtones and an asset file name for bundled sounds, so
     * anything reading it must tell the two apart.
     */
    private void selectRingtone(int i) {
        RingtoneItem ringtoneItem = this.ringtones.get(i);
        if (this.pickMode == 0) {
            // Settings are written before the preview is tried, so a preview that fails still
            // leaves the new choice saved.
            this.settings.saveStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND", ringtoneItem.ringtoneName);
            if (ringtoneItem.isDeviceRingtone) {
                this.settings.saveStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH", ringtoneItem.ringtoneUri.toString());
            } else {
                this.settings.saveStaticString("COLUMN_ANTI_THEFT_ALARM_SOUND_PATH", ringtoneItem.ringtonePath);
            }
        } else if (this.pickMode == 1) {
            this.settings.saveStaticString("KEY_FULL_REMINDER_ALARM_SOUND", ringtoneItem.ringtoneName);
            if (ringtoneItem.isDeviceRingtone) {
                this.settings.saveStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH", ringtoneItem.ringtoneUri.toString());
            } else {
                this.settings.saveStaticString("KEY_FULL_REMINDER_ALARM_SOUND_PATH", ringtoneItem.ringtonePath);
            }
        } else if (this.pickMode == 2) {
            this.settings.saveStaticString("KEY_BATTERY_LOW_ALARM_SOUND", ringtoneItem.ringtoneName);
            if (ringtoneItem.isDeviceRingtone) {
                this.settings.saveStaticString("KEY_BATTERY_LOW_ALARM_SOUND_PATH", ringtoneItem.ringtoneUri.toString());
            } else {
                this.settings.saveStaticString("KEY_BATTERY_LOW_ALARM_SOUND_PATH", ringtoneItem.ringtonePath);
            }
        } else if (this.pickMode == 3) {
            this.settings.saveStaticString("KEY_BATTERY_TEMP_ALARM_SOUND", ringtoneItem.ringtoneName);
            if (ringtoneItem.isDeviceRingtone) {
                this.settings.saveStaticString("KEY_BATTERY_TEMP_ALARM_SOUND_PATH", ringtoneItem.ringtoneUri.toString());
            } else {
                this.settings.saveStaticString("KEY_BATTERY_TEMP_ALARM_SOUND_PATH", ringtoneItem.ringtonePath);
            }
        } else if (this.pickMode == 4) {
            this.settings.saveStaticString("KEY_BATTERY_PLUGIN_SOUND", ringtoneItem.ringtoneName);
            if (ringtoneItem.isDeviceRingtone) {
                this.settings.saveStaticString("KEY_BATTERY_PLUGIN_SOUND_PATH", ringtoneItem.ringtoneUri.toString());
            } else {
                this.settings.saveStaticString("KEY_BATTERY_PLUGIN_SOUND_PATH", ringtoneItem.ringtonePath);
            }
        } else if (this.pickMode == 5) {
            this.settings.saveStaticString("KEY_BATTERY_UNPLUG_SOUND", ringtoneItem.ringtoneName);
            if (ringtoneItem.isDeviceRingtone) {
                this.settings.saveStaticString("KEY_BATTERY_UNPLUG_SOUND_PATH", ringtoneItem.ringtoneUri.toString());
            } else {
                this.settings.saveStaticString("KEY_BATTERY_UNPLUG_SOUND_PATH", ringtoneItem.ringtonePath);
            }
        }
        try {
            // Stopping and releasing the previous preview first ensures only one sound plays at a
            // time.
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            if (audioManager != null) {
                // 7 * 0.5 = 3.5 is cast down to 3, the same result as the integer formula used
                // while seeking.
                float volumeFactor = volumePercent / 100.0F;
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, (int) (this.maxVolume * volumeFactor), 0);
            }
            this.mediaPlayer = new MediaPlayer();
            // Playing on the notification stream is what makes the volume set just above apply to
            // the preview.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            if (ringtoneItem.isDeviceRingtone) {
                this.mediaPlayer.setDataSource(this, ringtoneItem.ringtoneUri);
            } else {
                // The descriptor is closed right after setDataSource, which has already taken the
                // offset and length it needs.
                AssetFileDescriptor openFd = getAssets().openFd(ringtoneItem.ringtonePath);
                this.mediaPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
                openFd.close();
            }
            this.mediaPlayer.prepare();
            // Playback stops when the clip ends; looping is turned off as well, so a tap gives one
            // play-through.
            this.mediaPlayer.setOnCompletionListener(mediaPlayer -> mediaPlayer.stop());
            this.mediaPlayer.setOnSeekCompleteListener(mediaPlayer -> mediaPlayer.stop());
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.start();
        } catch (Exception unused) {
        }
    }

    @Override
    public void finish() {
        super.finish();
        restoreVolumeAndReleasePlayer();
    }

    /**
     * Safe to call twice, because each part nulls its field after use.
     */
    private void restoreVolumeAndReleasePlayer() {
        try {
            if (this.audioManager != null) {
                this.audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, this.originalVolume, 0);
                this.audioManager = null;
            }
        } catch (Exception unused) {
        }
        if (this.mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException on a player that never reached a playable
                // state; catching it lets release still run.
                this.mediaPlayer.stop();
            } catch (IllegalStateException unused) {
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_alarm_sound);
        setupWindowColors();
        initSettings();
        setupBackButton();
        applyFont();
        loadRingtones();
        setupSoundSwitch();
        setupVolumeBar();
    }

    @Override
    public void onDestroy() {
        // Covers a destroy that did not go through finish, so the volume is not left changed.
        restoreVolumeAndReleasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Status bar and navigation bar colours come from the app's background and card colour
     * resources.
     */
    public void setupWindowColors() {
        SystemUtils.setStatusBarColor(getWindow(), getResources().getColor(R.color.color_app_bg));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_card_bg));
    }
}
