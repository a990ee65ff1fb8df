/*
 * Lists first-run permission rows for auto-start, background popup display and device admin, and
 * routes a tap on each row to a settings screen or an explanatory dialog. The base toolbar
 * activity uses getContentLayoutId for the layout and calls initViews and initData, which are
 * overridden here. The background popup row is only shown on MIUI 11. Confirming its dialog opens
 * a second guide dialog and launches the MIUI permission editor for this package. A native ad is
 * loaded into the template view once the rows are wired.
 */
package com.zendevel.easytouch;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.zendevel.dialog.ButtonClickListener;
import com.zendevel.dialog.DefaultDialog;
import com.zendevel.util.AdsManager;
import com.zendevel.util.DeviceUtils;
import com.zendevel.widget.ControlCenterSettingItem;
import com.google.android.ads.nativetemplates.TemplateView;

import researchcenter.newversion.zendevel.easytouch.R;

public class InitialSettingsActivity extends BaseToolbarActivity implements View.OnClickListener{

    private ControlCenterSettingItem autoStartItem;
    private ControlCenterSettingItem displayPopupItem;
    private ControlCenterSettingItem deviceAdminItem;

    private TemplateView adTemplate;

    @Override
    public void initViews() {
        autoStartItem = findViewById(R.id.init_setting_grant_auto_start);
        autoStartItem.setContentText(Build.MANUFACTURER);
        displayPopupItem = findViewById(R.id.init_setting_grant_display_popup_in_background);
        deviceAdminItem = findViewById(R.id.init_setting_device_admin_permission);

        // Outside MIUI 11 the row is removed from layout with GONE, so it takes no space.
        if (DeviceUtils.isMiui11()){
            displayPopupItem.setVisibility(View.VISIBLE);
        }else {
            displayPopupItem.setVisibility(View.GONE);
        }

        autoStartItem.setOnClickListener(this);
        displayPopupItem.setOnClickListener(this);
        deviceAdminItem.setOnClickListener(this);

        // The native ad is loaded after every row has its listener.
        loadAds();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Only the three rows registered in initViews send clicks here; any other id matches no
        // case and does nothing.
        switch (view.getId()){
            case R.id.init_setting_grant_auto_start:
                DeviceUtils.openAutoStartSettings(InitialSettingsActivity.this);
                break;
            case R.id.init_setting_grant_display_popup_in_background:
                // The same MIUI 11 check as in initViews, so this branch shows a dialog only on
                // devices where the row is visible.
                if (DeviceUtils.isMiui11()){
                    final DefaultDialog dialog = new DefaultDialog(this);
                    dialog.setCancelable(false);
                    dialog.showTitle(R.string.str_grant_permission);
                    dialog.setMessage(getString(R.string.str_enable_display_popup_from_background));
                    dialog.setImage(R.drawable.img_display_popup_permission);
                    dialog.setButtonListener(new ButtonClickListener() {
                        @Override
                        public void onConfirm() {
                            final DefaultDialog guideDialog = new DefaultDialog(InitialSettingsActivity.this);
                            // The guide dialog gets the overlay window type from DeviceUtils
                            // before it is shown, so it can stay drawn over the permission editor
                            // that is started right after it.
                            guideDialog.getWindow().setType(DeviceUtils.getOverlayWindowType());
                            guideDialog.setCancelable(false);
                            guideDialog.showTitle(R.string.str_grant_permission);
                            guideDialog.setMessage(getString(R.string.str_enable_display_popup_from_background_guide));
                            guideDialog.setImage(R.drawable.img_display_popup_permission);
                            guideDialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
                            // Both callbacks are empty, so the guide's single button adds no
                            // action of its own.
                            guideDialog.setButtonListener(new ButtonClickListener() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            // The guide is shown before the editor is started, so the instructions
                            // are already up when the editor opens.
                            guideDialog.show();
                            // Open the MIUI permission editor for this app
                            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                            intent.setClassName("com.miui.securitycenter",
                                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
                            // Passes this app's own package name so the editor opens this app's
                            // permissions.
                            intent.putExtra("extra_pkgname", InitialSettingsActivity.this.getPackageName());
                            InitialSettingsActivity.this.startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.init_setting_device_admin_permission:
                // The device admin row only shows a one-button tip; its empty listener starts no
                // settings screen.
                final DefaultDialog dialog = new DefaultDialog(this);
                dialog.setCancelable(false);
                dialog.showTitle(R.string.str_grant_permission);
                dialog.setMessage(getString(R.string.extra_show_permission_tip_content));
                dialog.setButtonMode(DefaultDialog.ButtonMode.ONE_BUTTON);
                dialog.setButtonListener(new ButtonClickListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;
        }
    }

    private void loadAds(){
        // The template is looked up here and handed to the shared AdsManager instance, which loads
        // the native ad into it.
        adTemplate = findViewById(R.id.my_native_ads_template);
        AdsManager.getInstance(this).showNativeAd(adTemplate);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_initial_setting;
    }
}
