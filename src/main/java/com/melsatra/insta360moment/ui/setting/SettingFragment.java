/*
 * Builds the Settings tab and turns each user choice into a stored preference plus a bus event.
 * onCreateView inflates the layout, binds the three switches, wires the rows and registers on the
 * EventBus. onDestroyView unregisters, so each view lifetime registers exactly once. refresh
 * reloads the user header and updateUI whenever the tab is resumed while visible or is shown
 * again. Storage, language and sign-out each go through a dialog and then a public method that
 * stores the choice, posts its event, and either refreshes or rebuilds the screen.
 */
package com.melsatra.insta360moment.ui.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360moment.event.AirSettingUpdateEvent;
import com.melsatra.insta360moment.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360moment.model.account.LoginUser;
import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.AirLanguageManager;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.ui.main.MainActivity;
import com.melsatra.insta360moment.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360moment.ui.user.SettingUserView;
import com.melsatra.insta360moment.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360moment.util.AppVersionUtils;
import com.melsatra.insta360moment.util.FirmwareVersionUtils;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;
import com.melsatra.insta360moment.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Settings tab: the user header (SettingUserView), then the settings the rest of the app
 * reads: the rotation notice (setting_screen_reverse, MainActivity), the export watermark
 * (setting_export_watermark), seamless stitching (setting_use_seamless), the storage folder
 * (SystemUtils.PREF_STORAGE_PATH, announced with AirSettingStorageChangedEvent -105), the
 * language (AirLanguageManager), the logo, About, and signing out.
 */
public class SettingFragment extends Fragment {

    private static final Logger sLogger = Logger.getLogger(SettingFragment.class);

    public static final String PREF_SCREEN_REVERSE = "setting_screen_reverse";
    public static final String PREF_EXPORT_WATERMARK = "setting_export_watermark";
    public static final String PREF_USE_SEAMLESS = "setting_use_seamless";
    /**
     * Event id of AirSettingStorageChangedEvent, the one GalleryFragment waits for.
     */
    public static final int EVENT_ID_STORAGE_CHANGED = -105;
    /**
     * Event id of AirSettingUpdateEvent after a setting changed.
     */
    public static final int EVENT_ID_SETTING_UPDATE = -107;
    /**
     * Fragment-manager tag of the sign-out dialog.
     */
    private static final String DIALOG_SIGN_OUT = "dialog_sign_out";

    /**
     * Set in onCreateView; a null value means the view does not exist yet, which refresh checks.
     */
    private SettingUserView mSettingUserView;
    private TextView mTvStorage;
    private TextView mTvLanguage;
    private View mAboutRedDot;
    private View mSignOutRow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mSettingUserView = view.findViewById(R.id.setting_user_view);
        mTvStorage = view.findViewById(R.id.setting_storage_value);
        mTvLanguage = view.findViewById(R.id.setting_language_value);
        mAboutRedDot = view.findViewById(R.id.setting_about_red_dot);
        mSignOutRow = view.findViewById(R.id.setting_sign_out_row);

        // Each switch is bound to its own preference key.
        bindSwitch((Switch) view.findViewById(R.id.setting_screen_reverse_switch), PREF_SCREEN_REVERSE);
        bindSwitch((Switch) view.findViewById(R.id.setting_watermark_switch), PREF_EXPORT_WATERMARK);
        bindSwitch((Switch) view.findViewById(R.id.setting_seamless_switch), PREF_USE_SEAMLESS);

        view.findViewById(R.id.setting_storage_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStorageDialog();
            }
        });
        view.findViewById(R.id.setting_language_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });
        view.findViewById(R.id.setting_logo_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLogoActivity.launch(getActivity());
            }
        });
        view.findViewById(R.id.setting_about_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingAboutActivity.launch(getActivity());
            }
        });
        mSignOutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignOutDialog();
            }
        });
        // Registration lasts as long as the view and is undone in onDestroyView; EventBus throws
        // when the same subscriber registers twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is still resumed along with its activity; it refreshes when it is shown
        // instead.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    private void refresh() {
        // refresh does nothing until onCreateView has set the views.
        if (mSettingUserView != null) {
            mSettingUserView.onResume();
            updateUI();
        }
    }

    /**
     * A switch shows its preference (default on) and writes it when flipped.
     */
    private void bindSwitch(Switch sw, final String key) {
        // A missing preference reads as true, so every switch starts on; the listener is set
        // afterwards, so this initial setChecked writes nothing and posts no event.
        sw.setChecked(SharedPreferenceUtils.getBoolean(key, true));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sLogger.i(key + " = " + isChecked);
                SharedPreferenceUtils.setBoolean(key, isChecked);
                // Other screens learn of the change through this event, which carries id -107.
                EventBus.getDefault().post(new AirSettingUpdateEvent(EVENT_ID_SETTING_UPDATE));
            }
        });
    }

    private void updateUI() {
        mTvStorage.setText(SystemUtils.getCurrentStoragePath());
        mTvLanguage.setText(AirLanguageManager.getInstance().getCurrentLanguage().getLanguageText());
        // The About dot shows when either the app or the firmware has a later version.
        mAboutRedDot.setVisibility(AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion() ? View.VISIBLE : View.GONE);
        // Sign-out is offered only while a user is logged in.
        mSignOutRow.setVisibility(LoginUser.getInstance() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The storage roots offered: the primary external storage, then this app's folder on each
     * other (removable) volume.
     */
    public List<String> getStorageChoices() {
        List<String> choices = new ArrayList<>();
        // The primary root always comes first, so it is index 0 of the dialog.
        choices.add(SystemUtils.getInternalRootPath());
        File[] dirs = ContextCompat.getExternalFilesDirs(getActivity(), null);
        // Index 0 of getExternalFilesDirs is the primary volume, already covered above, so the
        // loop starts at 1; null entries, such as volumes that are not mounted, are skipped.
        // Example: [primary, card, null] adds only the card's folder.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                choices.add(dirs[i].getAbsolutePath());
            }
        }
        return choices;
    }

    /**
     * Stores the chosen storage root and tells the gallery to rescan; choosing the current one
     * changes nothing.
     */
    public void setStoragePath(String path) {
        // Choosing the current root writes nothing and posts no event.
        if (path.equals(SystemUtils.getCurrentStoragePath())) {
            return;
        }
        File dir = new File(path);
        // The folder must exist or be creatable; otherwise the choice is dropped with a log line.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            sLogger.e("cannot use storage " + path);
            return;
        }
        // The internal root is the default, so its preference is removed rather than stored.
        if (path.equals(SystemUtils.getInternalRootPath())) {
            SharedPreferenceUtils.remove(SystemUtils.PREF_STORAGE_PATH);
        } else {
            SharedPreferenceUtils.setString(SystemUtils.PREF_STORAGE_PATH, path);
        }
        // Logs the path as SystemUtils now resolves it, which shows what the stored preference
        // produced.
        sLogger.i("storage is now " + SystemUtils.getCurrentStoragePath());
        // Posted after the preference is written, so listeners read the new path.
        EventBus.getDefault().post(new AirSettingStorageChangedEvent(EVENT_ID_STORAGE_CHANGED));
        updateUI();
    }

    private void showStorageDialog() {
        final List<String> choices = getStorageChoices();
        // indexOf gives -1 when the current path is not among the choices; max turns that into 0,
        // so the first entry is checked.
        int checked = Math.max(0, choices.indexOf(SystemUtils.getCurrentStoragePath()));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_storage)
                .setSingleChoiceItems(choices.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the change is applied.
                        dialog.dismiss();
                        setStoragePath(choices.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Stores the language and rebuilds the screen in it.
     */
    public void setLanguage(Language language) {
        // Picking the current language does nothing.
        if (AirLanguageManager.getInstance().isCurrentLanguage(language)) {
            return;
        }
        // The language is stored by its abbreviation, and syncLanguage then applies it.
        SharedPreferenceUtils.setString(AirLanguageManager.PREF_LANGUAGE, language.getAbbreviation());
        AirLanguageManager.getInstance().syncLanguage();
        EventBus.getDefault().post(new AirSettingUpdateEvent(EVENT_ID_SETTING_UPDATE));
        // Without an activity the language is still stored and announced; only the rebuild is
        // skipped.
        if (getActivity() != null) {
            // MainActivity builds its tabs anew and shows the one its intent names: Settings again
            getActivity().getIntent().putExtra("main_activity_switch_to_tab", MainActivity.SwitchToTab.Settings);
            getActivity().recreate();
        }
    }

    private void showLanguageDialog() {
        final Language[] languages = Language.values();
        String[] names = new String[languages.length];
        // Stays 0 when no language matches the current one.
        int checked = 0;
        for (int i = 0; i < languages.length; i++) {
            // Names and languages share indexes, so which maps straight back to the enum value.
            names[i] = languages[i].getLanguageText();
            if (AirLanguageManager.getInstance().isCurrentLanguage(languages[i])) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_language)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setLanguage(languages[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showSignOutDialog() {
        new AirConfirmDialog()
                .setTitle(R.string.setting_sign_out_confirm)
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.setting_sign_out)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Only the confirm button signs out.
                        signOut();
                    }

                    @Override
                    public void onCancelClicked() {
                        sLogger.d("sign out cancelled");
                    }
                }).show(getFragmentManager(), DIALOG_SIGN_OUT);
    }

    /**
     * Ends the session and tells every screen that shows the user.
     */
    public void signOut() {
        // The session is cleared before the events go out, so subscribers see no user.
        LoginUser.clean();
        EventBus.getDefault().post(new AirSettingUpdateEvent(EVENT_ID_SETTING_UPDATE));
        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // This fragment's own signOut also triggers the event, and the refresh then hides the
        // sign-out row.
        updateUI();
    }
}
