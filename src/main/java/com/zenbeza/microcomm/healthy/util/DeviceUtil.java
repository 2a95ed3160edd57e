/*
 * Maps the app's numeric language choice (0 to 37) to Java locales, applies a choice to the app's
 * resources, and copies a bound device's details into Keeper storage. changeLanguage saves a
 * choice and sets the matching locale. getLanguageInt reads the saved choice or derives one from
 * the system locale using the same numbering. getLanuageString and getDeviceLanuageCode reduce
 * that number to a coarse language tag or device code. An edit to the numbering has to be made in
 * both the switch and the if-chain.
 */
package com.zenbeza.microcomm.healthy.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenbeza.hw.bleservice.util.Keeper;
import com.zenbeza.microcomm.healthy.MovnowApplication;
import com.zenbeza.microcomm.healthy.bean.DeviceBean;

import java.util.Locale;

public class DeviceUtil {
    public static String TAG = "DeviceUtil";

    /**
     * Writes each DeviceBean field through its own Keeper setter, so deviceBean must not be null.
     * ROM and protocol versions are turned into their decimal text before being stored.
     */
    public static void saveDeviceToSp(Context context, DeviceBean deviceBean) {
        Log.i(TAG, "saveDeviceToSp " + deviceBean.getRomVersion());
        Keeper.setBindDeviceName(context, deviceBean.getName());
        Keeper.setBindDeviceMacAddress(context, deviceBean.getAddress());
        Keeper.setDeviceType(context, deviceBean.getDeviceType());
        Keeper.setDeviceRomVersion(context, deviceBean.getRomVersion() + "");
        Keeper.setProtocolVersion(context, deviceBean.getProtocolVersion() + "");
        Keeper.setChangeToOldProtocol(context, deviceBean.isOldProtocol());
        Keeper.setBandLightColor(context, deviceBean.getBindLightColor());
        Keeper.setBindCardNo(context, deviceBean.getBindCardNo());
    }


    //这个方法是 改变语言的
    public static void changeLanguage(int choice, Context context) {
        Lug.i(TAG, "9999999999999999999------------>" + choice + "------------" + Locale.getDefault().getLanguage() + "   --->" + Locale.getDefault().getCountry());
        // The choice is stored whatever its value. 0 means follow the system locale.
        PreferenceUtils.setPrefInt(context, MovnowApplication.SETTING_LANG_SELECT_SHARE_KEY, choice);
        // Edits the Configuration taken from these resources; the change takes effect only when
        // updateConfiguration is called at the end.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Numbers match those in getLanguageInt. For example, 8 gives pt_BR, and 33 gives Hebrew
        // under the legacy code iw, which getLanguageInt accepts alongside he.
        switch (choice) {
            case 0:
                // Choice 0 puts back the JVM default locale.
                config.locale = Locale.getDefault();
                break;
            case 1:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                config.locale = Locale.US;
                break;
            case 4:
                config.locale = new Locale("fr", "FR");
                break;
            case 5:
                config.locale = Locale.ITALY;
                break;
            case 6:
                config.locale = new Locale("de", "DE");
                break;
            case 7:
                config.locale = new Locale("es", "ES");
                break;
            case 8:
                config.locale = new Locale("pt", "BR");
                break;
            case 9:
                config.locale = new Locale("ar", "AE");
                break;
            case 10:
                config.locale = new Locale("nl", "NL");
                break;
            case 11:
                config.locale = new Locale("ru", "RU");
                break;

            case 12:
                config.locale = Locale.JAPAN;
                break;
            case 13:
                config.locale = Locale.KOREA;
                break;
            case 14:
                config.locale = new Locale("th", "TH");
                break;
            case 15:
                config.locale = new Locale("et", "EE");
                break;
            case 16:
                config.locale = new Locale("bg", "BG");
                break;
            case 17:
                config.locale = new Locale("da", "DK");
                break;
            case 18:
                config.locale = new Locale("fi", "FI");
                break;
            case 19:
                config.locale = new Locale("pl", "PL");
                break;
            case 20:
                // A few codes build a language-only locale, such as cs here, with no country part.
                config.locale = new Locale("cs");
                break;
            case 21:
                config.locale = new Locale("ro", "RO");
                break;

            case 22:
                config.locale = new Locale("sv", "SE");
                break;
            case 23:
                config.locale = new Locale("sl");
                break;
            case 24:
                config.locale = new Locale("el");
                break;
            case 25:
                config.locale = new Locale("hu");
                break;
            case 26:
                config.locale = new Locale("ms", "MY");
                break;
            case 27:
                config.locale = new Locale("vi", "VN");
                break;
            case 28:
                config.locale = new Locale("bn", "BD");
                break;
            case 29:
                config.locale = new Locale("tr", "TR");
                break;
            case 30:
                config.locale = new Locale("nb", "NO");
                break;
            case 31:
                config.locale = new Locale("uk", "UA");
                break;

            case 32:
                config.locale = new Locale("hr");
                break;
            case 33:
                Lug.i(TAG, "----------------------------设置了希伯来语");
                config.locale = new Locale("iw", "IL");
                break;
            case 34:
                config.locale = new Locale("sk");
                break;
            case 35:
                config.locale = new Locale("in");
                break;
            case 36:
                config.locale = new Locale("ca");
                break;
            case 37:
                config.locale = new Locale("hi");
                break;

            // An unknown choice leaves config.locale as it is, so updateConfiguration below
            // reapplies the current locale.
            default:
                break;
        }
        resources.updateConfiguration(config, dm);
    }


    //determine whether the system is chinese
    public static boolean isSystemLanguageChinese(Context context) {
        // Looks only at the system default locale, not the stored choice, so any zh region,
        // including TW, returns true.
        String language = Locale.getDefault().getLanguage();    //zh
        if (language.equals("zh")) {
            return true;
        } else {
            return false;
        }
    }

    //the language int
    public static int getLanguageInt(Context context) {
        // A stored non-zero choice, read under HwApiUtil's key, always wins. 0, which is also the
        // fallback when nothing is stored, means derive the code from the system locale below.
        int choice = PreferenceUtils.getPrefInt(context, HwApiUtil.SETTING_LANG_SELECT_SHARE_KEY, 0);
        if (choice != 0) {
            return choice;
        }

        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        // Tests run top to bottom and the first match returns, using case-sensitive equals on the
        // language and country. Some need only the language (fr, it, de, cs, sl, el, hu, hr,
        // he/iw, sk, in, ca, hi); the rest need an exact pair, so es_MX or pt_PT skip their
        // entries and end at the default 3.
        if (language.equals("zh") && country.equals("CN")) {
            return 1;
        }

        if (language.equals("zh") && country.equals("TW")) {
            return 2;
        }

        if (language.equals("en") && country.equals("US")) {
            return 3;
        }

        // Both en_US and en_GB map to 3, the code that changeLanguage turns into Locale.US.
        if (language.equals("en") && country.equals("GB")) {
            return 3;
        }

        if (language.equals("fr")) {
            return 4;
        }

        if (language.equals("it")) {
            return 5;
        }

        if (language.equals("de")) {
            return 6;
        }

        if (language.equals("es") && country.equals("ES")) {
            return 7;
        }

        if (language.equals("pt") && country.equals("BR")) {
            return 8;
        }

        if (language.equals("ar") && country.equals("AE")) {
            return 9;
        }

        // Dutch matches for either NL or BE; both give code 10, which changeLanguage applies as
        // nl_NL.
        if (language.equals("nl") && (country.equals("NL") || country.equals("BE"))) {
            return 10;
        }

        if (language.equals("ru") && country.equals("RU")) {
            return 11;
        }

        if (language.equals("ja") && country.equals("JP")) {
            return 12;
        }

        if (language.equals("ko") && country.equals("KR")) {
            return 13;
        }

        if (language.equals("th") && country.equals("TH")) {
            return 14;
        }

        if (language.equals("et") && country.equals("EE")) {
            return 15;
        }

        if (language.equals("bg") && country.equals("BG")) {
            return 16;
        }

        if (language.equals("da") && country.equals("DK")) {
            return 17;
        }

        if (language.equals("fi") && country.equals("FI")) {
            return 18;
        }

        if (language.equals("pl") && country.equals("PL")) {
            return 19;
        }

        if (language.equals("cs")) {
            return 20;
        }

        if (language.equals("ro") && country.equals("RO")) {
            return 21;
        }

        if (language.equals("sv") && country.equals("SE")) {
            return 22;
        }

        if (language.equals("sl")) {
            return 23;
        }

        if (language.equals("el")) {
            return 24;
        }

        if (language.equals("hu")) {
            return 25;
        }

        if (language.equals("ms") && country.equals("MY")) {
            return 26;
        }

        if (language.equals("vi") && country.equals("VN")) {
            return 27;
        }

        if (language.equals("bn") && country.equals("BD")) {
            return 28;
        }

        if (language.equals("tr") && country.equals("TR")) {
            return 29;
        }
        if (language.equals("nb") && country.equals("NO")) {
            return 30;
        }
        if (language.equals("uk") && country.equals("UA")) {
            return 31;
        }

        if (language.equals("hr")) {
            return 32;
        }
        // Hebrew may be reported with the legacy code "iw"
        if (language.equals("he") || language.equals("iw")) {
            return 33;
        }
        if (language.equals("sk")) {
            return 34;
        }

        if (language.equals("in")) {
            return 35;
        }
        if (language.equals("ca")) {
            return 36;
        }
        if (language.equals("hi")) {
            return 37;
        }
        // Anything unmatched, such as en_AU or zh_HK, falls back to 3.
        return 3;
    }


    //judge the language
    public static String getLanuageString(Context context) {
        // Only the two Chinese codes yield zh; every other code, Japanese included, gives en.
        int choice = DeviceUtil.getLanguageInt(context);
        if (choice == 1 || choice == 2) {
            return "zh";
        } else {
            return "en";
        }
    }


    public static int getDeviceLanuageCode(Context context) {
        // Reduces the choice to three values: 1 or 2 give 1, 12 gives 3, and all others give 2.
        // For example, a ja_JP system with no stored choice yields 12 here, and so 3.
        int choice = DeviceUtil.getLanguageInt(context);
        if (choice == 1 || choice == 2) {
            return 1; //chinese
        } else {
            if (choice == 12) {
                return 3; //japanese
            } else {
                return 2; //english
            }
        }
    }
}
