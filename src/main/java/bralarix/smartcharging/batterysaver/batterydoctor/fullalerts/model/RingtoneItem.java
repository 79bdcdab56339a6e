/*
 * Mutable holder for one ringtone: its name, path and Uri, plus checked and device-ringtone flags,
 * all public fields.
 */
package bralarix.smartcharging.batterysaver.batterydoctor.fullalerts.model;

import android.net.Uri;

public class RingtoneItem {

    public String ringtoneName;
    public String ringtonePath;
    public Uri ringtoneUri;
    public boolean isChecked;
    public boolean isDeviceRingtone;

    public RingtoneItem() {
    }
}
