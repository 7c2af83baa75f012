/*
 * Settings screen with five clickable rows, each dispatched by id in onClick. Row 00 opens
 * GFApplyActivity. Rows 01 and 02 both open AlterPassword in its change-password mode, though row
 * 01 is hidden when the views are set up. Row 03 asks for confirmation and then clears the cache
 * through DataCleanManager, updating the size label. Row 04, shown only when Basic.IsLogin reports
 * a login, asks for confirmation and then logs out. onStart reloads the cache size each time the
 * screen becomes visible, so the label is current after returning from another screen.
 */
package com.quaranix.android.car.maintain.activity.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.car.maintain.activity.BasicActivity;
import com.quaranix.android.car.maintain.activity.R;
import com.quaranix.android.car.maintain.database.Basic;
import com.quaranix.android.car.maintain.database.DataCleanManager;
import com.quaranix.android.helper.SPUtils;
import com.quaranix.android.lib.CustomNavigation;

/**
 * 首选项
 */
public class PreferenceActivity extends BasicActivity implements CustomNavigation.ICustomNavigation, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        initCustomNavigation();
        // initview sets mPreference_canche_text, which onStart later writes to. onStart runs after
        // onCreate, so the field is already set by then.
        initview();
    }


    private CustomNavigation mCustomNavigation;
    private LinearLayout mPreference_LinearLayout00;
    private LinearLayout mPreference_LinearLayout01;
    private LinearLayout mPreference_LinearLayout02;
    private LinearLayout mPreference_LinearLayout03;
    private LinearLayout mPreference_LinearLayout04;
    /**
     * Shows the cache size as a string from DataCleanManager.getTotalCacheSize.
     */
    private TextView mPreference_canche_text;

    private void initview(){
        mPreference_LinearLayout00 =(LinearLayout)findViewById(R.id.mPreference_LinearLayout00);
        mPreference_LinearLayout01 =(LinearLayout)findViewById(R.id.mPreference_LinearLayout01);
        // Row 01 is hidden here but still gets the shared listener. onClick handles it the same
        // way as row 02.
        mPreference_LinearLayout01.setVisibility(View.GONE);
        mPreference_LinearLayout02 =(LinearLayout)findViewById(R.id.mPreference_LinearLayout02);
        mPreference_LinearLayout03 =(LinearLayout)findViewById(R.id.mPreference_LinearLayout03);
        mPreference_LinearLayout04 =(LinearLayout)findViewById(R.id.mPreference_LinearLayout04);

        mPreference_LinearLayout00.setOnClickListener(this);
        mPreference_LinearLayout01.setOnClickListener(this);
        mPreference_LinearLayout02.setOnClickListener(this);
        mPreference_LinearLayout03.setOnClickListener(this);
        mPreference_LinearLayout04.setOnClickListener(this);

        mPreference_canche_text = (TextView)findViewById(R.id.mPreference_canche_text);

    }


    /**
     * 初始化自定义导航
     */
    private void initCustomNavigation() {
        mCustomNavigation = new CustomNavigation(findViewById(R.id.mCustomNavigation));
        mCustomNavigation.setICustomNavigation(PreferenceActivity.this);
        mCustomNavigation.setLeftImageView(R.drawable.back, 0);
        mCustomNavigation.setCustomNavTitleTextView("设置", Color.WHITE, 16);
    }


    @Override
    protected void onStart() {
        try {
            String canche = DataCleanManager.getTotalCacheSize(getBaseContext());
            // An empty size string leaves the label's current text as it is.
            if (!canche.isEmpty()){
                mPreference_canche_text.setText(canche);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void mLeftImageViewClick() {
        finish();
    }

    @Override
    public void mRightImageViewClick() {

    }

    @Override
    public void mRightTextView() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.mPreference_LinearLayout00:
                startActivity(new Intent(getBaseContext(), GFApplyActivity.class));
                break;
            case R.id.mPreference_LinearLayout01:
            // Falls through: both rows open the same password screen.
            case R.id.mPreference_LinearLayout02:
                Intent intent2 = new Intent(getBaseContext(), AlterPassword.class);
                // The "state" value "2" and the title "修改密码" are passed on to AlterPassword.
                intent2.putExtra("state","2");
                intent2.putExtra("title","修改密码");
                startActivity(intent2);
                break;
            case R.id.mPreference_LinearLayout03:
                DYdialog();
                break;
            case R.id.mPreference_LinearLayout04:
                // Without a login this row does nothing, so no logout dialog appears.
                if (Basic.IsLogin(this)) {
                    DYdialog1();
                }
                break;
        }
    }

    /**
     * A new dialog is created each time DYdialog runs. The button listeners dismiss whichever
     * dialog this field holds at that moment.
     */
    private AlertDialog dialog;
    protected  void  DYdialog(){
        // Uses the shared dialog_hint layout; only the title text changes between the clear-cache
        // and logout dialogs.
        View view =  LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_hint,null);
        TextView dialog_text_title = (TextView)view.findViewById(R.id.mText_view01);
        dialog_text_title.setText("确认清除缓存?");
        TextView dialog_cancle = (TextView)view.findViewById(R.id.dialog_cancle);
        TextView dialog_sure = (TextView)view.findViewById(R.id.dialog_sure);

        AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceActivity.this) ;
        builder.setView(view);
        dialog = builder.create() ;
        // A non-cancelable dialog cannot be closed with back or an outside touch, so it only
        // closes through its two buttons.
        dialog.setCancelable(false);
        dialog_cancle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the size is read again so the label shows what remains, instead
                // of being set to a fixed value.
                DataCleanManager.clearAllCache(getBaseContext());
                try {
                    String canche = DataCleanManager.getTotalCacheSize(getBaseContext());
                    mPreference_canche_text.setText(canche);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.show() ;
    }

    private AlertDialog dialog1;
    /**
     * The logout confirmation follows the same pattern as DYdialog, with its own dialog field.
     */
    protected  void  DYdialog1(){
        View view =  LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_hint,null);
        TextView dialog_text_title = (TextView)view.findViewById(R.id.mText_view01);
        dialog_text_title.setText("确认退出登录?");
        TextView dialog_cancle = (TextView)view.findViewById(R.id.dialog_cancle);
        TextView dialog_sure = (TextView)view.findViewById(R.id.dialog_sure);

        AlertDialog.Builder builder = new AlertDialog.Builder(this) ;
        builder.setView(view);
        dialog1 = builder.create() ;
        dialog1.setCancelable(false);
        dialog_cancle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });

        dialog_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref = Basic.getUserInfo(getBaseContext());
                // The token is set to an empty string in the user-info preferences, and only if
                // those preferences exist. SPUtils storage is then cleared as a separate step.
                if (pref != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("token", "");
                    editor.commit();
                }
                SPUtils.clear(getBaseContext());
                dialog1.dismiss();
                // Opening the login screen and then finishing this one means back does not return
                // to settings after logout.
                startActivity(new Intent().setClass(getBaseContext(), LoginActivity.class));
                finish();
            }
        });
        dialog1.show() ;
    }



}
