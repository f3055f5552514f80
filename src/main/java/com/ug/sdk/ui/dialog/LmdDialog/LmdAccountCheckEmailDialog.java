/*
 * Lets the logged-in user verify their stored email with a code, or add a new address and verify
 * it. The static _isHaveEmail picks the mode: 1 shows the check panel, 2 the add panel. The left
 * button toggles between them, rebinding the code field and send button. The send button requests
 * a code, and a Timer then feeds SetUserInfo once a second; SetUserInfo posts to the handler to
 * run a 60-second countdown on the send button. The confirm button validates input, calls
 * UserApi.VerifyLmdAccountEmail, updates and stores the user and fires the callback. dismiss
 * cancels any running timer.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LmdAccountCheckEmailDialog extends BaseDialogFragment {
    private Button btnleft;
    private TextView txtTitle;
    final IChanegLoginCallback callback;
    /**
     * This field is static, so the mode is shared by every instance. A toggle made in one dialog
     * carries into the next one shown, unless showDialog overwrites it first.
     */
    static int _isHaveEmail = 1;
    String _email;
    /**
     * The Handler is bound to the looper of the thread that constructs the dialog. Timer threads
     * post through it so that view updates run on that thread.
     */
    final Handler handler = new Handler();
    private EditText verfileCode;
    private Button btnSendVerfile;
    Timer timer;
    private EditText email;
    private String _verfilecode;
    private LinearLayout emailCheck;
    private LinearLayout emailAdd;
    /**
     * Seconds left before the code can be resent. SetUserInfo counts it down and resets it to 60.
     */
    private int _time = 60;

    /**
     * Framework-recreation constructor. Here the timer is null, and with no caller to tell, the
     * callback does nothing.
     */
    public LmdAccountCheckEmailDialog() {
        callback = user -> { };
    }

    public LmdAccountCheckEmailDialog(Activity activity, IChanegLoginCallback callBack) {
        super(activity);
        this.callback = callBack;
        timer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        super.onCreateView(inflater, container, saved);


        View layout = inflater.inflate(R.layout.ug_layout_check_email_dialog, container, false);
        return layout;
    }

    /**
     * The static mode is set before construction, so initView of this instance reads the caller's
     * value.
     */
    public static void showDialog(Activity activity, int isHaveEmail, IChanegLoginCallback callBack) {
        _isHaveEmail = isHaveEmail;
        LmdAccountCheckEmailDialog tipsDialog = new LmdAccountCheckEmailDialog(activity, callBack);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        tipsDialog.show(ft, "LmdAccountCheckEmailDialog");
    }

    @Override
    protected void initView(View parent) {
        ImageButton btnCancel = (ImageButton) parent.findViewById(R.id.ug_btn_off);
        btnCancel.setOnClickListener(v -> dismiss());

        txtTitle = parent.findViewById(R.id.ug_email_title);
        if (_isHaveEmail == 1) {
            txtTitle.setText(ResourceUtils.getString(_context, "R.string.ug_10081"));
        } else {
            txtTitle.setText(ResourceUtils.getString(_context, "R.string.ug_10084"));
        }
        emailCheck = parent.findViewById(R.id.lmd_emailCheck);
        emailAdd = parent.findViewById(R.id.ug_emailAdd);

        // This call must come after emailCheck and emailAdd are found, because it sets their
        // visibility and binds the code field and send button for the current mode.
        showlinerLayoutWithType(parent);
        btnleft = parent.findViewById(R.id.ug_btn_left);
        // The toggle flips the mode between 1 and 2; any other value becomes 1. For example, mode
        // 1 becomes 2, the title becomes ug_10084, this button reads ug_10075, and the add panel
        // replaces the check panel.
        btnleft.setOnClickListener(v -> {
            if (_isHaveEmail == 1) {
                _isHaveEmail = 2;
                txtTitle.setText(ResourceUtils.getString(_context, "R.string.ug_10084"));

            } else {
                _isHaveEmail = 1;
                txtTitle.setText(ResourceUtils.getString(_context, "R.string.ug_10081"));
            }
            if (_isHaveEmail == 2) {

                btnleft.setText(ResourceUtils.getString(_context, "R.string.ug_10075"));
            } else {
                btnleft.setText(ResourceUtils.getString(_context, "R.string.ug_10084"));
            }
            showlinerLayoutWithType(parent);
        });
        email = parent.findViewById(R.id.ug_edit_email);

        // The left button is shown only when the dialog opens in mode 1. Once it is visible,
        // toggling never hides it.
        btnleft.setVisibility(_isHaveEmail == 2 ? View.GONE : View.VISIBLE);
        Button uRightBtn = parent.findViewById(R.id.ug_btn_right);
        if (_isHaveEmail == 1) {
            uRightBtn.setText(ResourceUtils.getString(_context, "R.string.ug_10081"));
        } else {
            uRightBtn.setText(ResourceUtils.getString(_context, "R.string.ug_10013"));
        }
        uRightBtn.setOnClickListener(v -> {
            UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
            // verfileCode is whichever code field ReflashView last bound for the current mode.
            _verfilecode = verfileCode.getText().toString();
            if (_isHaveEmail == 1) {
                // In mode 1 the address comes from the logged-in user rather than from the edit
                // field.
                _email = loginedUser.getEmail();
            } else {
                _email = email.getText().toString();
            }

            if (RegulationUtil.checkEmailRealse(_email) == false) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                return;
            }

            // A code shorter than 4 characters, such as "123", is rejected before any request is
            // made.
            if (_verfilecode.isEmpty() || _verfilecode.length() < 4) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
                return;
            }


            UGLoadingUtils.showLoading(_context);
            UserApi.VerifyLmdAccountEmail(1,_context, loginedUser.getUid(), _email, _verfilecode, new IApiListener<String>() {
                @Override
                public void onSuccess(String response) {
                    UGLoadingUtils.hideLoading();
                    UGUser userdata = SDKManager.getInstance().getLoginedUser();
                    // On success the user is marked verified. In mode 2 the new address is also
                    // stored, and the user is persisted before the callback runs with a null user.
                    userdata.setEmailVerified(1);
                    if (_isHaveEmail == 2) {
                        userdata.setEmail(_email);
                    }
                    UserStore.getInstance().saveLoginedUser(userdata);
                    callback.onSocailChangeLoginSuccess(null);
                    dismiss();
                }

                @Override
                public void onFailed(int errorCore, String errorMsg) {
                    UGLoadingUtils.hideLoading();
                    Log.d("lmd", "sendPhoneCode" + errorCore + errorMsg);
                    // Failures go through the non-zero branch of SetUserInfo, which stops the
                    // countdown, re-enables the send button and shows a toast.
                    SetUserInfo(errorCore, errorMsg);
                }
            });

        });

    }

    /**
     * Shows the panel for the current mode and hides the other, then rebinds the views inside the
     * visible panel.
     */
    public void showlinerLayoutWithType(View parent) {
        emailCheck.setVisibility(_isHaveEmail == 1 ? View.VISIBLE : View.GONE);
        emailAdd.setVisibility(_isHaveEmail == 2 ? View.VISIBLE : View.GONE);
        ReflashView(parent);
    }

    private void ReflashView(View parent) {
        if (_isHaveEmail == 1) {
            // Each mode has its own code field and send button, with separate ids. Handlers must
            // therefore be attached again after every toggle.
            verfileCode = parent.findViewById(R.id.ug_edit_verification);
            btnSendVerfile = parent.findViewById(R.id.ug_btn_verification);
        } else {
            email = parent.findViewById(R.id.ug_edit_email);
            verfileCode = parent.findViewById(R.id.ug_edit_check_verification);
            btnSendVerfile = parent.findViewById(R.id.ug_btn_check_verification);
        }
        // The send button is disabled at once to block repeated taps. It is enabled again when the
        // address fails validation, when the countdown ends or when an error comes back.
        btnSendVerfile.setOnClickListener(v -> {
            btnSendVerfile.setEnabled(false);
            UGUser loginedUser = SDKManager.getInstance().getLoginedUser();
            if (_isHaveEmail == 1) {
                _email = loginedUser.getEmail();
            } else {
                _email = email.getText().toString();
            }

            if (RegulationUtil.checkEmailRealse(_email) == false) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                btnSendVerfile.setEnabled(true);
                return;
            }

            //设置重发按钮：每分钟可重发一次
            UserApi.sendEmailCodeForLogin(1, _context, _email, new IApiListener() {
                @Override
                public void onSuccess(Object response) {
                    // The task runs with no delay and then every 1000 ms. The first tick drops
                    // _time from 60 to 59 straight away.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            SetUserInfo(0, "");
                        }
                    };
                    timer.schedule(task, 0, 1000);
                }

                @Override
                public void onFailed(int errorCore, String errorMsg) {
                    // On failure a task also runs at once, but it reports the error. The error
                    // branch of SetUserInfo cancels this timer when it runs.
                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        public void run() {
                            SetUserInfo(errorCore, errorMsg);
                        }
                    };
                    timer.schedule(task, 0, 1000);
                }
            });
        });
        // After rebinding, the countdown is reset and the newly bound send button is restored to
        // its enabled, orange-drawable state.
        ReSetVerfile();
    }


    @Override
    public void dismiss() {
        if(timer!=null){
            timer.cancel();
        }
        timer = null;
        super.dismiss();
    }

    /**
     * An errorCore of 0 is a countdown tick. Tick n sets _time to 60 - n, so the label runs from
     * 59s down to 0s. The 61st tick, about 60 s after sending, reaches -1. It then cancels the
     * timer, resets _time to 60 and re-enables the button with the ug_10029 text.
     */
    final void SetUserInfo(int errorCore, String errorMsg) {
        handler.post(() -> {

            if (errorCore == 0) {
                _time -= 1;
                if (_time == -1) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    _time = 60;
                    btnSendVerfile.setEnabled(true);
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
                } else {
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_11005") + "("
                            + _time + "s)");
                    btnSendVerfile.setEnabled(false);
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise"));
                }
            } else {
                if (timer != null) {
                    timer.cancel();
                }
                _time = 60;
                btnSendVerfile.setEnabled(true);

                // When Constants.ErrorCode has a message for the code, that message is shown.
                // Otherwise the toast shows "errorCode:" followed by the code and the raw message
                // with no separator.
                String error = Constants.ErrorCode.getErrorCode(errorCore);
                if (!error.isEmpty()) {
                    Toast.makeText(_context, error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_context, "errorCode:" + errorCore + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The reset is posted through the handler, so it runs after the current work on that thread
     * and after any tick already posted.
     */
    private void ReSetVerfile() {
        handler.post(() -> {
            if (timer != null) {
                timer.cancel();
            }
            _time = 60;
            btnSendVerfile.setEnabled(true);
            btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
            btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
        });
    }


}
