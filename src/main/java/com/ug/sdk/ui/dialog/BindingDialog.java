/*
 * Shows the logged-in user's account bindings in a dialog and lets them bind or unbind Google
 * (type 3) and Facebook (type 4), verify an email, register an Lmd account, open the protocol
 * pages, and request or cancel account deletion. showDialog uses a static flag so only one
 * instance opens, and it puts SDKManager into binding state; dismiss reverses both. initView wires
 * every click handler, then calls ResetLogOffState and SetUserInfo, which post to the handler,
 * re-read the logged-in user from SDKManager and redraw. The dialog itself receives the binding,
 * unbinding and change-login results, so each action it starts ends in one of its own callbacks.
 * Each callback hides the loading view and then either redraws and notifies the optional
 * flowCallback, or routes the error to a toast.
 */
package com.ug.sdk.ui.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingResultListener;
import com.ug.sdk.service.binding.IUnBindingResultListener;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.ui.activities.fragments.BindingFragment;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.DeleteAccount.DeleteAccountDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountCheckEmailDialog;
import com.ug.sdk.ui.dialog.LmdDialog.LmdAccountRegisterDialog;
import com.ug.sdk.ui.dialog.Protocol.ProtocolWebDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements the three listener interfaces so it can pass itself as the listener to
 * UGBindingManager and to the account dialogs it opens.
 */
public class BindingDialog extends BaseDialogFragment implements IBindingResultListener, IUnBindingResultListener, IChanegLoginCallback {
    private Button btnFacebook;
    private Button btnGoogle;
    private Button btnLmdAccount;
    private Button btnEmail;
    private Button btnDeleteAccount;
    private TextView txtEmailCheck;
    private LinearLayout lmdEmaillayout;
    /**
     * Stays null unless setFlowCallback is called; the bind and unbind success callbacks skip it
     * when null.
     */
    private BindingFragment.IBindingFlowCallback flowCallback;
    /**
     * Both protocol URLs are read from GlobalConfig once, when the instance is constructed, and
     * are not re-read on later clicks.
     */
    private final String userProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
    private final String privacyProtocolUrl = GlobalConfig.getInstance().getPrivacyProtocolUrl();
    /**
     * Static, so it is shared by every instance; showDialog opens a dialog only while it is false,
     * and dismiss sets it back to false.
     */
    public static boolean _bindDialogOpen = false;
    /**
     * Static; set to true when the change button opens ChangeAccountDialog, and while it is true
     * that button does nothing.
     */
    public static boolean _changeAccountDialogOpen;
    /**
     * Constructed without a Looper argument, so it posts to the Looper of the thread that creates
     * the dialog; SetUserInfo, ResetLogOffState, SetLogOffBtnClick and ShowErrorTips all run their
     * work through it.
     */
    final Handler handler = new Handler();
    private TextView _textID;
    /**
     * Set to true when the user's log-off code is 1, in ResetLogOffState; SetLogOffBtnClick reads
     * it to choose between cancelling a deletion and requesting one.
     */
    private boolean _isDeleteAccount;
    private TextView logoffTex;
    /**
     * Cached user that the click handlers read; the posted bodies of SetUserInfo and
     * ResetLogOffState replace it with SDKManager's current user.
     */
    UGUser  user;
    /**
     * Static; the failure callbacks store the failed bind type here before ShowErrorTips reads it
     * to choose the message for error code -2.
     */
    public static int _currentBindType = -1;
    /**
     * Leaves user null until a posted SetUserInfo or ResetLogOffState refresh fills it in.
     */
    public  BindingDialog(){}
    public BindingDialog(Activity context)
    {
        super(context);
        // Takes a snapshot of the logged-in user when the dialog is built, so the handlers have a
        // value before the posted refresh runs.
        user = SDKManager.getInstance().getLoginedUser();
    }


    /**
     * Also switches SDKManager into binding state. The change button and dismiss() switch it off
     * again.
     */
    public  static  void showDialog(Activity context)
    {
        // A second call while a dialog is already open is a no-op, so there are no duplicate
        // fragments and no repeated SetBinding call.
        if (_bindDialogOpen == false)
        {
            _bindDialogOpen = true;
            BindingDialog dialog = new BindingDialog(context);
            FragmentTransaction transaction = context.getFragmentManager().beginTransaction();
            dialog.show(transaction, "BindingDialog");
            SDKManager.getInstance().SetBinding(true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_binding_dialog, container, true);
    }

    @Override
    public  void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        ImageButton closeButton = view.findViewById(R.id.ug_btn_binding_off);
        // Goes through the overridden dismiss, so closing also hides loading, clears
        // _bindDialogOpen and leaves binding state.
        closeButton.setOnClickListener(v -> dismiss());
        Button change = view.findViewById(R.id.ug_btn_binding_change);
        change.setOnClickListener(v -> {
            // Binding state is turned off before ChangeAccountDialog opens; passing this means a
            // successful switch comes back through onSocailChangeLoginSuccess, which redraws.
            if (!_changeAccountDialogOpen)
            {
                SDKManager.getInstance().SetBinding(false);
                ChangeAccountDialog.showDialog(_context,this);
                _changeAccountDialogOpen = true;
            }

        });
        btnDeleteAccount = view.findViewById(R.id.ug_btn_delete);
        btnDeleteAccount.setOnClickListener(v -> {
            SetLogOffBtnClick();
        });

        logoffTex = view.findViewById(R.id.ug_txt_delete);
        // The redraw is only posted here, so it runs after initView returns and every view below
        // has been found.
        ResetLogOffState(); //设置注销账户的文本状态

        if(!GlobalConfig.getInstance().isGoogleLoginOpen()){
            LinearLayout googleLayout = view.findViewById(R.id.google_layout);
            googleLayout.setVisibility(View.GONE);
        }

        btnGoogle = view.findViewById(R.id.ug_btn_google);
        btnGoogle.setOnClickListener(v -> {
            // The guard checks SDKManager's live user, but the branch below reads the cached user
            // field.
            if (SDKManager.getInstance().getLoginedUser() == null)
            {
                Toast.makeText(_context,ResourceUtils.getString(_context,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            // For a bound account, a tap unbinds only if the binding is Google (type 3), after the
            // user confirms; for any other binding type it shows the ug_10012 tip. An unbound
            // account starts a Google binding.
            if (user.isBind())
            {
                if (user.GetBindAccountType(3))
                {
                    CommonTipsDialog.ResultCallBack Onclose =()->{

                    };
                    CommonTipsDialog.ResultCallBack OnAccept =()->{
                        UGLoadingUtils.showLoading(_context);
                        // this receives the result as IUnBindingResultListener, which hides the
                        // loading shown just above.
                        UGBindingManager.getInstance().unbinding(_context, 3, this);
                    };
                    CommonTipsDialog.ShowUnbindTips(_context,Onclose,OnAccept);

                }
                else {
                    ResourceUtils.showTip(_context, "R.string.ug_10012");
                }

            }else {
                // Loading is shown before the call, so a result delivered during the call hides it.
                UGLoadingUtils.showLoading(_context);
                UGBindingManager.getInstance().binding(_context, 3, this);
            }
        });
        if(!GlobalConfig.getInstance().isFacebookLoginOpen()){
            LinearLayout facebookLayout = view.findViewById(R.id.facebook_layout);
            facebookLayout.setVisibility(View.GONE);
        }
        btnFacebook = view.findViewById(R.id.ug_btn_facebook);
        btnFacebook.setOnClickListener(v -> {
            if (SDKManager.getInstance().getLoginedUser() == null)
            {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            // A tap does nothing past this check unless one of the listed Facebook packages is
            // installed; without one it shows a tip and logs an error.
            if (!ApkHelper.checkAppInstalled(_context, "com.facebook.katana", "com.facebook.lite", "com.facebook.android", "com.example.facebook")) {
                ResourceUtils.showTip(_context, "R.string.ug_110012");
                Log.e("UGSDK","facebook login failed. the facebook app is not installed.");
                return;
            }
            if (user.isBind())
            {
                // Same choice as the Google button, using bind type 4.
                if (user.GetBindAccountType(4))
                {
                    CommonTipsDialog.ResultCallBack Onclose =()->{
                    };
                    CommonTipsDialog.ResultCallBack OnAccept = ()->{
                        UGLoadingUtils.showLoading(_context);
                        UGBindingManager.getInstance().unbinding(_context, 4, this);
                    };
                    CommonTipsDialog.ShowUnbindTips(_context,Onclose,OnAccept);
                }
                else {
                    ResourceUtils.showTip(_context, "R.string.ug_10012");
                }
            }
            else {
                UGLoadingUtils.showLoading(_context);
                UGBindingManager.getInstance().binding(_context, 4, this);
            }
        });

        btnEmail = view.findViewById(R.id.ug_btn_email);
        btnEmail.setOnClickListener(v -> {
            // Unlike the other buttons, this checks the cached user field rather than SDKManager's
            // live user.
            if (user == null) {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            // A non-empty email whose verified flag is 0 opens mode 1; any other case opens mode
            // 2. For example, an empty email gives mode 2, and a set email with flag 1 also gives
            // mode 2.
            if (!user.getEmail().isEmpty() && user.getEmailVerified() == 0)
            {
                LmdAccountCheckEmailDialog.showDialog(_context, 1,this);
            }
            else
            {
                LmdAccountCheckEmailDialog.showDialog(_context, 2,this);
            }
        });
        txtEmailCheck = view.findViewById(R.id.ug_txt_email_tips);
        // Makes the same mode 1 or mode 2 choice as the email button, so the tip text and the
        // button open the same flow.
        txtEmailCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!user.getEmail().isEmpty() && user.getEmailVerified() == 0)
                {
                    LmdAccountCheckEmailDialog.showDialog(_context, 1,BindingDialog.this);
                }
                else
                {
                    LmdAccountCheckEmailDialog.showDialog(_context, 2,BindingDialog.this);
                }
            }
        });
        // This row is shown or hidden later by SetUserInfo, based on whether the user is
        // Lmd-bound.
        lmdEmaillayout = view.findViewById(R.id.email_layout);

        LinearLayout lmdLayout = view.findViewById(R.id.lmd_layout);
        if(!GlobalConfig.getInstance().isLmdLoginOpen()){
            lmdLayout.setVisibility(View.GONE);
        }

        btnLmdAccount = view.findViewById(R.id.ug_btn_lmdaccout);
        btnLmdAccount.setOnClickListener(v -> {
            if (SDKManager.getInstance().getLoginedUser() == null)
            {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            // this is passed as the change-login callback, so a completed registration redraws the
            // user info and the log-off state.
            LmdAccountRegisterDialog.showDialog(_context,this);
        });

        Button terms = view.findViewById(R.id.ug_btn_user_terms);
        terms.setOnClickListener(v -> {
            ProtocolWebDialog.ShowDialog(_context,
                    ResourceUtils.getString(_context, "R.string.ug_protocol_user"),
                    userProtocolUrl);
        });
        Button privacy = view.findViewById(R.id.ug_btn_privacy_agreement);
        privacy.setOnClickListener(v -> {
            ProtocolWebDialog.ShowDialog(_context,
                    ResourceUtils.getString(_context, "R.string.ug_protocol_privacy"),
                    privacyProtocolUrl);
        });
        _textID = view.findViewById(R.id.ug_userid);
        // Posted, like ResetLogOffState, so both redraws run after the view setup finishes.
        SetUserInfo();
    }
    /**
     * Hides any loading left by a pending bind or unbind, leaves binding state, and clears the
     * flag so showDialog can open the dialog again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        UGLoadingUtils.hideLoading();
        _bindDialogOpen =false;
        SDKManager.getInstance().SetBinding(false);
    }

    /**
     * Redraws from SDKManager's current user on the handler thread and returns early with a toast
     * if no user is logged in. The binding checks run in order: Google, then Facebook, then type
     * 5, then unbound. Only the type-5 and unbound branches set clickability, so the Google and
     * Facebook branches keep whatever state an earlier pass left.
     */
    private void SetUserInfo()
    {
        handler.post(()->{
            user = SDKManager.getInstance().getLoginedUser();
            if (user == null) {
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
                return;
            }
            String tempString = user.getUid();
            Log.d("lmdsdk","uid:"+tempString );
            _textID.setText(tempString);
            // Example: a bound user whose binding is type 3 shows the other platform's name on the
            // Google button, and Facebook is greyed with the ug_10012 label; the else-if chain
            // stops there.
            if (user.GetBindAccountType(3) && user.isBind()) {
                btnGoogle.setText(user.getOtherPlatName());
                btnGoogle.setTextColor(Color.parseColor("#FF1e85eb"));
                btnFacebook.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            }
            else if (user.GetBindAccountType(4) && user.isBind()) {
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10015"));
                btnFacebook.setTextColor(Color.parseColor("#FF1e85eb"));
                btnGoogle.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            }
            else if (user.GetBindAccountType(5) && user.isBind()) {
                btnGoogle.setClickable(false);
                btnGoogle.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
                btnFacebook.setClickable(false);
                btnFacebook.setTextColor(Color.parseColor("#FFd3d3d3"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10012"));
            }
            else {
                btnFacebook.setClickable(true);
                btnFacebook.setTextColor(Color.parseColor("#FF1e85eb"));
                btnFacebook.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                btnGoogle.setClickable(true);
                btnGoogle.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                btnGoogle.setTextColor(Color.parseColor("#FF1e85eb"));
            }

            // The verify tip is enabled only for a non-empty email that is not verified; otherwise
            // its text is cleared, so it is disabled and shows nothing.
            if(!user.getEmail().isEmpty() && user.getEmailVerified() == 0){
                txtEmailCheck.setText(ResourceUtils.getString(_context, "R.string.ug_10049"));
                txtEmailCheck.setEnabled(true);
            } else {
                txtEmailCheck.setText("");
                txtEmailCheck.setEnabled(false);
            }

            // This label is set before the Lmd branch below, which overwrites it with ug_10010
            // when the user is not Lmd-bound.
            if(user.getEmail().isEmpty()){
                btnEmail.setText(ResourceUtils.getString(_context, "R.string.ug_10085"));
            } else {
                btnEmail.setText(user.getEmail());
            }

            // An Lmd-bound user sees their phone on a non-clickable button, and the email row
            // becomes visible.
            if (user.isLmdBind()) {
                lmdEmaillayout.setVisibility(View.VISIBLE);
                btnLmdAccount.setText(user.getPhone());
                btnLmdAccount.setClickable(false);
            }else {
                btnLmdAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
                btnLmdAccount.setClickable(true);
                lmdEmaillayout.setVisibility(View.GONE);
                btnEmail.setText(ResourceUtils.getString(_context, "R.string.ug_10010"));
            }
        });
    }

    /// <summary>
    /// 注销账号点击,分为几种情况，取消注销，没有注销和已有注销
    /// </summary>
    private  void SetLogOffBtnClick()
    {
        // Checks the cached user; the posted body below uses the same field for the uid.
        if (user == null){
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10650"), Toast.LENGTH_SHORT).show();
            return;
        }

        handler.post(()-> {
            // Cancel path: logs the event, calls CancelLogOff, and on success clears the cached
            // user's log-off code and timestamp before ResetLogOffState redraws.
            if (_isDeleteAccount) //已有注销账号，点击取消注销账号
            {
                SDKManager.getInstance().onEvent("Cancellation_Cancel","");
                UserApi.CancelLogOff(_context, user.getUid(), new IApiListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        user.setLogOff(0);
                        user.setLogOffTimestamp("");
                        ResetLogOffState();
                        // The toasts go through runOnUiThread, so they show on the UI thread
                        // whatever thread delivers the API callback.
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10623"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int i, String detail) {
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10624"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
            else        //没有注销
            {
                // Request path: a confirmation dialog opens first; accepting it logs an event and
                // opens DeleteAccountDialog, whose result callback redraws the log-off state.
                SDKManager.getInstance().onEvent("Cancellation_Button","");
                String _title = ResourceUtils.getString(_context, "R.string.ug_10601");
                String _content = ResourceUtils.getString(_context, "R.string.ug_10602");
                String _leftButtonText = ResourceUtils.getString(_context, "R.string.ug_10014");
                String _rightButtonText = ResourceUtils.getString(_context, "R.string.ug_10603");

                CommonTipsDialog.ResultCallBack Onclose =()->{};
                CommonTipsDialog.ResultCallBack OnAccept =()->{
                    SDKManager.getInstance().onEvent("Cancellation_Tips_Confirm","");
                    DeleteAccountDialog.showDialog(_context,(u->{
                        ResetLogOffState();
                    }));
                };
                CommonTipsDialog.showDialog(_context, _title, _content,Onclose,OnAccept, _leftButtonText, _rightButtonText,1);
            }
        });
    }

    /**
     * Posted to the handler. The user is re-read from SDKManager and nothing is drawn without one.
     * A log-off code of 1 means deletion is pending.
     */
    final  void ResetLogOffState()
    {
        handler.post(()->{
            user = SDKManager.getInstance().getLoginedUser();
            if (user == null) {
                return;
            }
            int logOffCode = user.getLogOff();

            // Any code other than 1 counts as not pending and hides the deletion text.
            _isDeleteAccount = logOffCode == 1;
            if (_isDeleteAccount) //已注销
            {
                // The timestamp is only parsed when the code is 1 and must be numeric seconds. It
                // is multiplied by 1000 into milliseconds and formatted in GMT+0. For example,
                // "86400" becomes 86400000 ms, which formats as 1970/01/02 00:00.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                long lTime =  Long.parseLong(user.getLogOffTimestamp());
                Date curDate = new Date(lTime * 1000);
                String sTime =format.format(curDate);
                logoffTex.setVisibility(View.VISIBLE);
                logoffTex.setText(ResourceUtils.getString(_context, "R.string.ug_10619") + "\n" + sTime);
                // The button label switches between the cancel-deletion text and the ug_10603
                // text, matching the path SetLogOffBtnClick takes.
                btnDeleteAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10618"));
            }
            else {
                logoffTex.setVisibility(View.GONE);
                btnDeleteAccount.setText(ResourceUtils.getString(_context, "R.string.ug_10603"));
            }
        });
    }

    /**
     * Posted to the handler. For error code -2 the message depends on _currentBindType: 3 and 4
     * have their own messages, and any other type shows no toast. Other codes are looked up in
     * Constants.ErrorCode; an empty result falls back to the raw code and detail joined, so code
     * 500 with detail "x" shows "errorCode:500x".
     */
    private void ShowErrorTips(int errCode,String errDetail)
    {
        handler.post(()->{
            if (errCode == -2) {
                if (_currentBindType == 3) {
                    Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10509"),
                            Toast.LENGTH_SHORT).show();
                }
                else if (_currentBindType == 4) {
                    Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10510"),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else {
                String tips = Constants.ErrorCode.getErrorCode(errCode);
                if (!tips.isEmpty())
                {
                    Toast.makeText(_context,tips,Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(_context, "errorCode:" + errCode + errDetail,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onBindingSuccess(UGUser ugUser) {
        // Hides the loading that the click handler showed before calling binding, then notifies
        // the flow callback and redraws with the updated user.
        UGLoadingUtils.hideLoading();
        if (flowCallback != null)
        {
            flowCallback.onSocailBindingSuccess(ugUser);
        }
        Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10018"), Toast.LENGTH_SHORT).show();
        SetUserInfo();
    }

    @Override
    public void onBindingFailed(int bindType, int errorCode, String failedMsg) {
        UGLoadingUtils.hideLoading();
        Log.d("FHY_Binding","绑定失败"+errorCode+":"+failedMsg);
        // Stored before ShowErrorTips runs, because ShowErrorTips only posts and reads the static
        // field later.
        _currentBindType = bindType;
        // Error code -1 gets its own message; every other code goes through ShowErrorTips.
        if (errorCode == -1) {
            Toast.makeText(_context,ResourceUtils.getString(_context,"R.string.ug_10019"),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            ShowErrorTips(errorCode,failedMsg);
        }
    }

    @Override
    public void onUnBindingSuccess(UGUser ugUser) {
        Log.d("FHY_Binding","解绑成功");
        UGLoadingUtils.hideLoading();
        if (flowCallback != null)
        {
            // Unbinding success reports through the same onSocailBindingSuccess method as binding
            // success.
            flowCallback.onSocailBindingSuccess(ugUser);
        }
        Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_10020"), Toast.LENGTH_SHORT).show();
        SetUserInfo();
    }

    @Override
    public void onUnBindingFailed(int bindType, int errorCode, String failedMsg) {
        UGLoadingUtils.hideLoading();
        Log.d("FHY_Binding","解绑失败");

        _currentBindType = bindType;
        // Error code -1 uses the ug_110001 message here, where the binding failure uses ug_10019.
        if (errorCode == -1) {
            Toast.makeText(_context,ResourceUtils.getString(_context,"R.string.ug_110001"),
                    Toast.LENGTH_SHORT).show();
        }
        else
        {
            ShowErrorTips(errorCode,failedMsg);
        }
    }

    public void setFlowCallback(BindingFragment.IBindingFlowCallback callback) {
        // Replaces any earlier callback; passing null stops the success notifications.
        this.flowCallback = callback;
    }

    @Override
    public void onSocailChangeLoginSuccess(UGUser user) {
        // After an account switch the user may differ, so both the binding views and the log-off
        // state are redrawn from SDKManager.
        SetUserInfo();
        ResetLogOffState();
    }
}
