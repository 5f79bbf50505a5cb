/*
 * Static helpers and small holder and adapter classes for a recording app's settings. They map
 * stored theme and date codes to style resources and date strings, build timestamped media file
 * names, read battery and network state, schedule an alarm broadcast, and inspect the app's own
 * directory on each storage volume. The GS_ constants are the codes that the switches in
 * getCurrentTheme, getFormatedDate and checkStorageState compare against. checkStorageState relies
 * on StorageInfo, which captures the volume list once when it is built. The two spinner adapters
 * draw SpinnerItem or Size lists into a row layout that holds an icon view and a weekofday text
 * view. setAlarm and cancelAlarm build matching PendingIntents, so the second removes what the
 * first scheduled.
 */
package ru.zenvovex.videoreclite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class SettingsHelper {

    public static final boolean VERSION_RRO = true;

    /* константы для выбора стиля */
    public static final int GS_STYLE_APP = 0, GS_STYLE_DIALOG = 1;
    /* константы для выбора темы приложения */
    public static final int GS_THEME_ORANGE = 0, GS_THEME_RED = 1, GS_THEME_BLUE = 2, GS_THEME_PINK = 3, GS_THEME_PURPLE = 4,
            GS_THEME_INDIGO = 5, GS_THEME_LBLUE = 6, GS_THEME_TEAL = 7, GS_THEME_GREEN = 8, GS_THEME_LGREEN = 9,
            GS_THEME_LIME = 10, GS_THEME_YELLOW = 11, GS_THEME_DEEPORANGE = 12, GS_THEME_BROWN = 13, GS_THEME_GREY = 14,
            GS_THEME_BLUEGREY = 15;

    /* константы для выбора формата даты */
    public static final int GS_DATE_DMY_POINT = 0, GS_DATE_DMY_SLASH = 1, GS_DATE_DMY_DEFIS = 2, GS_DATE_YMD_POINT = 3,
            GS_DATE_YMD_SLASH = 4, GS_DATE_YMD_DEFIS = 5, GS_DATE_MDY_SLASH = 6;
    /* константы для выбора скорости */
    public static final int GS_SPEED_KMH = 0, GS_SPEED_MPH = 1;
    /* константы для блокировки экрана */
    public static final int GS_SCREEN_OFF = 0, GS_SCREEN_DIM = 1, GS_SCREEN_FULL = 2;
    /* константы для хранения */
    public static final int GS_STORAGE_INTERNAL = 0, GS_STORAGE_EXTERNAL = 1;
    /**
     * FIRST and SECOND are indexes into the StorageInfo directory array, while INTERNAL and
     * EXTERNAL are the values of the stored storage setting; the two pairs share the values 0 and
     * 1 but mean different things.
     */
    public static final int GS_STORAGE_FIRST = 0, GS_STORAGE_SECOND = 1;
    /* константы для звука */
    public static final int GS_CHECK_SOUND_OFF = 0, GS_CHECK_SOUND_ON = 1;
    /* константы для проверки подключения внешнего питания */
    public static final int GS_CHECK_BATTERY_OFF = 0, GS_CHECK_BATTERY_ON = 1;
    /**
     * Unlike the other on/off pairs, which are ints, this pair is boolean.
     */
    public static final boolean GS_CHECK_ACTION_OFF = false, GS_CHECK_ACTION_ON = true;
    /* константы для цикличной записи */
    public static final int GS_CHECK_CYCLE_OFF = 0, GS_CHECK_CYCLE_ON = 1;

    /**
     * Picks a style resource with two switches: the outer one on the colour code, the inner one on
     * app versus dialog style. For example, curTheme 2 (BLUE) with typeTheme 1 (DIALOG) gives
     * AppTheme_Dialog_Blue. Orange in app style uses the plain AppTheme, the same as the default
     * branch. An unknown colour code falls back to AppTheme or AppTheme_Dialog. An unknown
     * typeTheme matches no inner case, so the method returns 0.
     */
    public static int getCurrentTheme(int typeTheme, int curTheme) {
        int themId = 0;
        switch (curTheme) {
            case GS_THEME_ORANGE:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Orange;
                        break;
                }
                break;
            case GS_THEME_RED:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Red;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Red;
                        break;
                }
                break;
            case GS_THEME_BLUE:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Blue;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Blue;
                        break;
                }
                break;
            case GS_THEME_PINK:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Pink;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Pink;
                        break;
                }
                break;
            case GS_THEME_PURPLE:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Purple;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Purple;
                        break;
                }
                break;
            case GS_THEME_INDIGO:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Indigo;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Indigo;
                        break;
                }
                break;
            case GS_THEME_LBLUE:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_LBlue;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_LBlue;
                        break;
                }
                break;
            case GS_THEME_TEAL:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Teal;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Teal;
                        break;
                }
                break;
            case GS_THEME_GREEN:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Green;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Green;
                        break;
                }
                break;
            case GS_THEME_LGREEN:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_LGreen;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_LGreen;
                        break;
                }
                break;
            case GS_THEME_LIME:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Lime;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Lime;
                        break;
                }
                break;
            case GS_THEME_YELLOW:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Yellow;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Yellow;
                        break;
                }
                break;
            case GS_THEME_DEEPORANGE:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_DeepOrange;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_DeepOrange;
                        break;
                }
                break;
            case GS_THEME_BROWN:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Brown;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Brown;
                        break;
                }
                break;
            case GS_THEME_GREY:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_Grey;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_Grey;
                        break;
                }
                break;
            case GS_THEME_BLUEGREY:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme_BlueGrey;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog_BlueGrey;
                        break;
                }
                break;
            default:
                switch (typeTheme) {
                    case SettingsHelper.GS_STYLE_APP:
                        themId = R.style.AppTheme;
                        break;
                    case SettingsHelper.GS_STYLE_DIALOG:
                        themId = R.style.AppTheme_Dialog;
                        break;
                }
                break;
        }

        return themId;
    }

    /**
     * Builds the entries in code order 0 through 15, so an item's list position equals its theme
     * code. Each entry pairs the code with a swatch drawable and a localized name. Adding a theme
     * needs an entry here and a case in getCurrentTheme, or the new code will fall to the default
     * style.
     */
    public static ArrayList<SpinnerItem> getThemesList(Context ctx) {
        ArrayList<SpinnerItem> styleMap = new ArrayList<>();
        styleMap.add(new SpinnerItem(GS_THEME_ORANGE, R.drawable.style_orange, ctx.getResources().getString(R.string.s_orange)));
        styleMap.add(new SpinnerItem(GS_THEME_RED, R.drawable.style_red, ctx.getResources().getString(R.string.s_red)));
        styleMap.add(new SpinnerItem(GS_THEME_BLUE, R.drawable.style_blue, ctx.getResources().getString(R.string.s_blue)));
        styleMap.add(new SpinnerItem(GS_THEME_PINK, R.drawable.style_pink, ctx.getResources().getString(R.string.s_pink)));
        styleMap.add(new SpinnerItem(GS_THEME_PURPLE, R.drawable.style_purple, ctx.getResources().getString(R.string.s_purple)));
        styleMap.add(new SpinnerItem(GS_THEME_INDIGO, R.drawable.style_indigo, ctx.getResources().getString(R.string.s_indigo)));
        styleMap.add(new SpinnerItem(GS_THEME_LBLUE, R.drawable.style_lblue, ctx.getResources().getString(R.string.s_lblue)));
        styleMap.add(new SpinnerItem(GS_THEME_TEAL, R.drawable.style_teal, ctx.getResources().getString(R.string.s_teal)));
        styleMap.add(new SpinnerItem(GS_THEME_GREEN, R.drawable.style_green, ctx.getResources().getString(R.string.s_green)));
        styleMap.add(new SpinnerItem(GS_THEME_LGREEN, R.drawable.style_lgreen, ctx.getResources().getString(R.string.s_lgreen)));
        styleMap.add(new SpinnerItem(GS_THEME_LIME, R.drawable.style_lime, ctx.getResources().getString(R.string.s_lime)));
        styleMap.add(new SpinnerItem(GS_THEME_YELLOW, R.drawable.style_yellow, ctx.getResources().getString(R.string.s_yellow)));
        styleMap.add(new SpinnerItem(GS_THEME_DEEPORANGE, R.drawable.style_deeporange, ctx.getResources().getString(R.string.s_deeporange)));
        styleMap.add(new SpinnerItem(GS_THEME_BROWN, R.drawable.style_brown, ctx.getResources().getString(R.string.s_brown)));
        styleMap.add(new SpinnerItem(GS_THEME_GREY, R.drawable.style_grey, ctx.getResources().getString(R.string.s_grey)));
        styleMap.add(new SpinnerItem(GS_THEME_BLUEGREY, R.drawable.style_bluegrey, ctx.getResources().getString(R.string.s_bluegrey)));

        return styleMap;
    }

    /**
     * Checks the stored storage choice against the volumes that are present now. If no usable
     * volume is found, it shows an error toast and finishes the activity. If external storage is
     * chosen but unavailable, it switches the setting to internal through sData and shows a
     * notice. finish() only asks the activity to close, so the caller keeps running after this
     * returns. Callers that go on to use storage should check whether the activity is finishing.
     */
    public static void checkStorageState(Activity act, GeneralSettings sData) {
        int storage = sData.getStorage();
        StorageInfo mStorageInfo = new StorageInfo(act.getApplicationContext());
        switch (mStorageInfo.getCount()) {
            // getCount counts only the non-null directories, so 0 means that no volume gave the
            // app a directory.
            case 0:
                // ошибка хранения - выход
                Toast.makeText(act, act.getString(R.string.fsd_error), Toast.LENGTH_LONG).show();
                act.finish();
                break;
            case 1:
            {
                // With exactly one directory present, a null at index 0 means the present one is
                // not the primary volume. That is treated as a storage error rather than a
                // fallback.
                if (mStorageInfo.getFile(GS_STORAGE_FIRST) == null) {
                    Toast.makeText(act, act.getString(R.string.fsd_error), Toast.LENGTH_LONG).show();
                    act.finish();
                } else if (storage == SettingsHelper.GS_STORAGE_EXTERNAL) {
                    sData.setStorage(SettingsHelper.GS_STORAGE_INTERNAL);
                    Toast.makeText(act, act.getString(R.string.fsd_sdcard_error), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2:
            {
                // Example: the setting is EXTERNAL, index 1 is null and index 0 exists, so the
                // setting becomes INTERNAL and the SD card notice is shown. If index 0 were also
                // null, the activity would be finished instead.
                if (storage == SettingsHelper.GS_STORAGE_EXTERNAL && mStorageInfo.getFile(GS_STORAGE_SECOND) == null) {
                    if (mStorageInfo.getFile(GS_STORAGE_FIRST) == null) {
                        Toast.makeText(act, act.getString(R.string.fsd_error), Toast.LENGTH_LONG).show();
                        act.finish();
                    } else {
                        sData.setStorage(SettingsHelper.GS_STORAGE_INTERNAL);
                        Toast.makeText(act, act.getString(R.string.fsd_sdcard_error), Toast.LENGTH_LONG).show();
                    }
                } else if (mStorageInfo.getFile(GS_STORAGE_FIRST) == null) {
                    Toast.makeText(act, act.getString(R.string.fsd_error), Toast.LENGTH_LONG).show();
                    act.finish();
                }
                break;
            }
        }
    }

    /**
     * The output format maps MPEG_4 to .mp4, THREE_GPP to .3gp and WEBM to .webm; any other format
     * gives a name with no extension. Names have one-second resolution, so two calls in the same
     * second give the same path.
     */
    public static String getVideoFileName(String path, int extVideo) {
        // The zero-padded, dash-separated pattern makes names sort in time order. The result has
        // the form path/VID-year-month-day-hour-minute-second plus the extension.
        // Locale.getDefault() decides which digits are used.
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
        return path + File.separator + "VID-" + name + ((extVideo == MediaRecorder.OutputFormat.MPEG_4) ? ".mp4" : ((extVideo == MediaRecorder.OutputFormat.THREE_GPP) ? ".3gp" : ((extVideo == MediaRecorder.OutputFormat.WEBM) ? ".webm" : "")));
    }

    /**
     * Same timestamp pattern as the video names, with an IMG- prefix and always .jpg. Two photos
     * taken in the same second get the same path.
     */
    public static String getPhotoFileName(String path) {
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
        return path + File.separator + "IMG-" + name + ".jpg";
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns the
     * last sticky broadcast, so this is a one-time snapshot rather than a subscription. Integer
     * extras that are missing become 0. The level is relative to the scale: level 45 with scale
     * 100 means 45 percent. By BatteryManager's convention, temperature is in tenths of a degree
     * Celsius and voltage is in millivolts.
     */
    public static BatteryInfo getBatteryInfo(Context act) {
        BatteryInfo btInfo = new BatteryInfo();

        // Are we charging / charged?
        Intent batteryStatus = act.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        btInfo.setHealth(batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
        btInfo.setIconsmall(batteryStatus.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0));
        btInfo.setLevel(batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));

        boolean usbCharge = false;
        boolean acCharge = false;
        // -1 stands for no plug extra, which matches neither USB nor AC. Wireless charging also
        // matches neither, so in those cases plugged keeps whatever BatteryInfo starts with.
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
        acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);

        if (usbCharge || acCharge)
            btInfo.setPlugged(true);

        btInfo.setPresent(batteryStatus.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT));
        btInfo.setScale(batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
        btInfo.setStatus(batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,0));
        btInfo.setTechnology(batteryStatus.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY));
        btInfo.setTemperature(batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
        btInfo.setVoltage(batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));

        return btInfo;
    }

    /**
     * Formats today's date in the pattern chosen by the code. The case order does not matter
     * because each constant is distinct. For example, GS_DATE_MDY_SLASH (6) uses MM/dd/yyyy. A
     * code outside 0 to 6 matches no case and returns an empty string.
     */
    public static String getFormatedDate(int formatDate) {
        String dateformat = "";
        switch (formatDate) {
            case GS_DATE_DMY_POINT:
                dateformat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date());
                break;
            case GS_DATE_DMY_DEFIS:
                dateformat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                break;
            case GS_DATE_DMY_SLASH:
                dateformat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                break;
            case GS_DATE_MDY_SLASH:
                dateformat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date());
                break;
            case GS_DATE_YMD_DEFIS:
                dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                break;
            case GS_DATE_YMD_POINT:
                dateformat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
                break;
            case GS_DATE_YMD_SLASH:
                dateformat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date());
                break;
        }
        return dateformat;
    }

    /**
     * Returns false when there is no active network. It returns true only when the active network
     * is fully connected, not merely connecting.
     */
    public static boolean isConnected(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Enables mobile data through the hidden ConnectivityManager method
    public static boolean turnOnInet(Context ctx) {
        // Stays false unless the reflective invoke returns normally. A true result therefore means
        // the call raised no exception, not that data was confirmed to be on.
        boolean result = false;
        ConnectivityManager mgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            Log.d("MYTAG", "ConnectivityManager == NULL");
        } else {
            try {
                // Looks the method up on the runtime class of the manager. Any exception from the
                // lookup or the invoke, whether a missing method, denied access or a security
                // error, is caught below and logged.
                Method setMobileDataEnabledMethod = mgr.getClass().getDeclaredMethod("setMobileDataEnabled", boolean.class);
                if (setMobileDataEnabledMethod == null) {
                    Log.d("MYTAG", "setMobileDataEnabledMethod == null");
                } else {
                    setMobileDataEnabledMethod.invoke(mgr, true);
                    result = true;
                }
            } catch (Exception e) {
                Log.e("MYTAG", "MYTAG", e);
            }
        }
        return result;
    }

    /**
     * Matches services by fully qualified class name. Integer.MAX_VALUE asks for the full list
     * with no limit. On newer Android releases this call returns only the caller's own services,
     * which is enough when checking one of this app's services.
     */
    public static boolean isMyServiceRunning(Context ctx, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * time is wall-clock milliseconds, because the type is RTC, so the alarm does not wake a
     * sleeping device. The 30000 ms window lets the system deliver it anywhere from time to time
     * plus 30 seconds. The intent, request code 0 and flags 0 are the same on every call, so
     * setting a new alarm replaces the earlier one.
     */
    public static void setAlarm(Context ctx, long time) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        alarmMgr.setWindow(AlarmManager.RTC, time, 30000L, alarmIntent);
    }

    /**
     * Cancelling works only because this PendingIntent matches the one from setAlarm: same target,
     * request code and intent. If either side changes its intent or request code, the scheduled
     * alarm will no longer be found.
     */
    public static void cancelAlarm(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
        alarmMgr.cancel(alarmIntent);
    }

    /* icon - drawable resource id, -1 - no icon */
    public static class SpinnerItem {
        private String Description;
        private int mId;
        private int mIcon;

        public SpinnerItem(int id, int icon, String description) {
            mId = id;
            mIcon = icon;
            Description = description;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }
        public int getIcon() {
            return mIcon;
        }
        public void setIcon(int icon) {
            this.mIcon = icon;
        }

        public String getDescription() {
            return Description;
        }
        public void setDescription(String description) {
            Description = description;
        }

    }

    /**
     * Renders both the closed spinner and its drop-down through the same getCustomView. The layout
     * resource passed in must contain an ImageView with id icon and a TextView with id weekofday.
     * Items are read from the list that was passed in, so later changes to that list show up in
     * the spinner.
     */
    public static class SettingSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
        private ArrayList<SpinnerItem> mItems;
        private Activity mContext;
        private int mResource;

        public SettingSpinnerAdapter(Activity context, int textViewResourceId, ArrayList<SpinnerItem> objects) {
            super(context, textViewResourceId, objects);
            this.mItems = objects;
            this.mContext = context;
            this.mResource = textViewResourceId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row on every call and does not reuse convertView. The row gets the
         * item's description as its label. The icon is set from the item's drawable id, or hidden
         * with GONE when the id is -1, so the label takes up the space.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            View row = inflater.inflate(mResource, parent, false);
            ImageView icon = row.findViewById(R.id.icon);
            TextView label = row.findViewById(R.id.weekofday);
            SpinnerItem mAttr = mItems.get(position);
            label.setText(mAttr.getDescription());

            if (mAttr.getIcon() != -1) {
                icon.setImageResource(mAttr.getIcon());
            } else
                icon.setVisibility(View.GONE);

            return row;
        }
    }

    /**
     * Shows camera sizes with the same row layout and id rules as SettingSpinnerAdapter, but
     * always hides the icon.
     */
    public static class SizeSpinnerAdapter extends ArrayAdapter<Size> {
        private ArrayList<Size> mItems;
        private Activity mContext;
        private int mResource;

        public SizeSpinnerAdapter(Activity context, int textViewResourceId, ArrayList<Size> objects) {
            super(context, textViewResourceId, objects);
            this.mItems = objects;
            this.mContext = context;
            this.mResource = textViewResourceId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Like the other adapter, this inflates a new row on every call and ignores convertView.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            View row = inflater.inflate(mResource, parent, false);
            ImageView icon = row.findViewById(R.id.icon);
            TextView label = row.findViewById(R.id.weekofday);
            Size mAttr = mItems.get(position);
            // Megapixels are rounded up. For 1920x1080, 2073600 / 1000000 is 2.0736, which ceils
            // to 3, giving the label 3M   (1920x1080). For 4000x3000 the result is exactly 12, so
            // the label shows 12M. The product of width and height is computed in int before the
            // division.
            String sizeText = (int) Math.ceil((mAttr.getWidth() * mAttr.getHeight()) / 1000000D) + "M   (" + mAttr.getWidth() + "x" + mAttr.getHeight() + ")";
            label.setText(sizeText);
            icon.setVisibility(View.GONE);
            return row;
        }
    }

    /**
     * A mutable holder for the root, video and photo directories. It stores whatever File objects
     * it is given, including null, without creating or checking them.
     */
    public static class RecordFolders {
        private File mRootFolder;
        private File mVideoFolder;
        private File mPhotoFolder;

        public RecordFolders(File rootFolder, File videoFolder, File photoFolder) {
            mRootFolder = rootFolder;
            mVideoFolder = videoFolder;
            mPhotoFolder = photoFolder;
        }

        public File getRootFolder() {
            return this.mRootFolder;
        }
        public void setRootFolder(File rootFolder) {
            mRootFolder = rootFolder;
        }
        public File getVideoFolder() {
            return this.mVideoFolder;
        }
        public void setVideoFolder(File videoFolder) {
            mVideoFolder = videoFolder;
        }
        public File getPhotoFolder() {
            return this.mPhotoFolder;
        }
        public void setPhotoFolder(File photoFolder) {
            mPhotoFolder = photoFolder;
        }
    }

    /**
     * Wraps one snapshot of Context.getExternalFilesDirs(null): one app-specific directory per
     * storage volume, with index 0 being the primary volume. An entry is null when its volume is
     * not available. Every indexed accessor expects i to be below the array length and throws
     * ArrayIndexOutOfBoundsException otherwise. Volumes mounted or removed later are not seen, so
     * build a new instance to refresh.
     */
    public static class StorageInfo {

        private File[] mFile;

        @TargetApi(21)
        public StorageInfo(Context ctx) {
            mFile = ctx.getExternalFilesDirs(null);
        }

        /**
         * Counts non-null entries only, so the count can be lower than the array length when a
         * volume is missing.
         */
        public int getCount() {
            int k = 0;
            for (File aMFile : mFile) {
                if (aMFile != null)
                    k++;
            }
            return k;
        }

        /**
         * An emulated volume is part of internal storage and maps to GS_STORAGE_INTERNAL. A
         * physical volume maps to GS_STORAGE_EXTERNAL, and -1 means the entry is null.
         */
        @TargetApi(21)
        public int getStorageType(int i) {
            File mF = mFile[i];
            if(mF != null)
                return Environment.isExternalStorageEmulated(mF) ? GS_STORAGE_INTERNAL : GS_STORAGE_EXTERNAL;
            else
                return -1;
        }

        public File getFile(int i) {
            return mFile[i];
        }

        /**
         * Returns null when the volume is unavailable. Callers must check for null before building
         * paths from the result.
         */
        public String getFullPath(int i) {
            return (mFile[i] != null) ? mFile[i].getAbsolutePath() : null;
        }

        /**
         * Rebuilds the volume root by keeping all but the last four slash-separated segments.
         * Example: /storage/emulated/0/Android/data/pkg/files splits into an empty first segment
         * and seven names, eight in all. The loop keeps indexes 0 to 3 and gives
         * /storage/emulated/0/, where the empty first segment restores the leading slash. The
         * result always ends with a slash. It is an empty string when the entry is null.
         */
        public String getRootPath(int i) {

            File mFD= mFile[i];
            Pattern DIR_SEPORATOR = Pattern.compile("/");
            String myRootPath = "";

            if (mFD != null) {
                // drop the last four path segments to get the storage root
                String[] folders = DIR_SEPORATOR.split(mFD.getPath());
                for (int j = 0; j < folders.length - 4; j++) {
                    myRootPath += folders[j] + "/";
                }
            }

            return myRootPath;
        }
    }
}
