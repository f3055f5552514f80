/*
 * Shows a dialog that resets an account password by phone number or by email. Two tab buttons set
 * _resetType and rebuild the visible panel. Asking for a code first validates the input and then
 * asks LmdAccountResetPWDManager whether the account exists; only on success, through
 * PhoneVerifyCallback or EmailVerifyCallback, is the code sent and a 60-second countdown started
 * on the send button. The countdown runs on a java.util.Timer thread and posts each tick to the
 * handler, which SetUserInfo also uses for errors. The reset button validates every field, submits
 * them, and dismisses the dialog on success.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.resetpwd.IResetPWDCallback;
import com.ug.sdk.service.resetpwd.LmdAccountResetPWDManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LmdAccountReSetPwdDialog extends BaseDialogFragment {

    /**
     * Selects the panel: 1 shows the phone panel and 2 the email panel, matching the cases in
     * ReflashView. It starts at 1, so the phone panel appears first.
     */
    private int _resetType = 1;
    /**
     * Points at the send-code button of the panel bound last, so countdown ticks and error resets
     * update the button on the panel being shown.
     */
    private Button btnSendVerfile;
    /**
     * These strings are copied from the edit texts by CheckResetPhone, CheckResetEmail and the
     * send-code listeners, and they are what the manager calls receive.
     */
    private String _verfleCode;
    private String _rePassword;
    private String _password;
    private String _phoneNum;
    /**
     * Set from the spinner's array entry at _phonePreIndex, both when the phone panel is built and
     * on each selection.
     */
    private String _phonePrefix;
    private String _email;
    private EditText email;
    /**
     * verfileCode, password and rePassword are rebound to the visible panel's inputs on each panel
     * switch, so the check methods read the panel the user sees.
     */
    private EditText verfileCode;
    private EditText password;
    private EditText rePassword;
    private EditText phoneNum;
    private Spinner phonePre;
    /**
     * Kept across panel switches so the spinner returns to the prefix chosen before; it must be a
     * valid index into GlobalConfig's prefix array.
     */
    private int _phonePreIndex = 0;
    /**
     * Seconds left in the send-code countdown; set back to 60 whenever the countdown stops or the
     * panel changes.
     */
    private int _time = 60;
    private LinearLayout phoneReset;
    private LinearLayout emailReset;
    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that constructs the dialog; timer ticks and error callbacks post their view updates through
     * it.
     */
    final Handler handler = new Handler();
    /**
     * Created by the one-argument constructor; a dialog that the system re-creates starts without
     * one.
     */
    private Timer timer;

    public LmdAccountReSetPwdDialog() {
    }

    public LmdAccountReSetPwdDialog(Activity activity) {
        super(activity);
        timer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_lmd_change_password_dialog, container, false);
    }

    /**
     * Builds a dialog bound to the activity, shows it through a fragment transaction under a fixed
     * tag, then sets the SDK's binding flag to true.
     */
    public static void showDialog(Activity activity, int resetType) {
        LmdAccountReSetPwdDialog dlg = new LmdAccountReSetPwdDialog(activity);
        dlg.show(activity.getFragmentManager().beginTransaction(), "LmdAccountReSetPwdDialog");
        SDKManager.getInstance().SetBinding(true);
    }

    @Override
    protected void initView(final View rootView) {
        phoneReset = rootView.findViewById(R.id.ug_phone);
        emailReset = rootView.findViewById(R.id.ug_email);

        // Builds the phone panel first, because _resetType starts at 1.
        showlinerLayoutWithType(rootView);

        ImageButton off = rootView.findViewById(R.id.ug_btn_off);
        off.setOnClickListener(v -> {
            dismiss();
        });


        Button btnReset = rootView.findViewById(R.id.ug_btn_reset);
        btnReset.setOnClickListener(v -> {
            sendResetPWD();
        });

        // The two tab buttons are styled opposite each other: the selected one gets black text on
        // ug_btn_weixuanzhong, the other white text on ug_btn_blue.
        final Button btn_phone = rootView.findViewById(R.id.ug_btn_phone_reset);
        final Button btn_email = rootView.findViewById(R.id.ug_btn_email_reset);
        btn_phone.setOnClickListener(v -> {
            _resetType = 1;
            // Switching panels rebinds the views and cancels any countdown running on the previous
            // panel's send button.
            showlinerLayoutWithType(rootView);
            btn_phone.setTextColor(Color.parseColor("#FF000000"));
            btn_phone.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_weixuanzhong"));
            btn_email.setTextColor(Color.parseColor("#FFFFFFFF"));
            btn_email.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_blue"));
        });

        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _resetType = 2;
                showlinerLayoutWithType(rootView);
                btn_phone.setTextColor(Color.parseColor("#FFffffff"));
                btn_phone.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_blue"));
                btn_email.setTextColor(Color.parseColor("#FF000000"));
                btn_email.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_weixuanzhong"));
            }
        });
    }

    /**
     * Validation also copies the field values into the underscore fields, so it must run before
     * the manager call that reads them. On success the loading indicator is hidden and the dialog
     * is dismissed; on failure SetUserInfo shows the error and the dialog stays open.
     */
    private void sendResetPWD() {
        if (_resetType == 1) {
            if (!CheckResetPhone()) {
                return;
            }
            UGLoadingUtils.showLoading(_context);
            LmdAccountResetPWDManager.getInstance().resetLmdAccountWithPhonePwd(0, _context,
                    _phonePrefix,
                    _phoneNum, _verfleCode,
                    _password,  _rePassword,
                    new IResetPWDCallback() {
                        @Override
                        public void onResetPWDSuccess(String data) {
                            UGLoadingUtils.hideLoading();
                            dismiss();
                        }

                        @Override
                        public void onResetPWDFailed(int errorCode, String errorMsg) {
                            UGLoadingUtils.hideLoading();
                            SetUserInfo(errorCode, errorMsg);
                        }
                    });
        } else {
            if (!CheckResetEmail()) {
                return;
            }
            UGLoadingUtils.showLoading(_context);
            LmdAccountResetPWDManager.getInstance().resetLmdAccountWithEmailPwd(0, _context,
                    _email, _verfleCode,
                    _password, _rePassword, new IResetPWDCallback() {
                        @Override
                        public void onResetPWDSuccess(String data) {
                            UGLoadingUtils.hideLoading();
                            dismiss();

                        }

                        @Override
                        public void onResetPWDFailed(int errorCode, String errorMsg) {
                            UGLoadingUtils.hideLoading();
                            SetUserInfo(errorCode, errorMsg);
                        }
                    });
        }
    }


    /**
     * Runs on every panel switch: it toggles the visibility of the two panels, then rebuilds the
     * one now shown.
     */
    public void showlinerLayoutWithType(View view) {
        phoneReset.setVisibility(_resetType == 1 ? View.VISIBLE : View.GONE);
        emailReset.setVisibility(_resetType == 2 ? View.VISIBLE : View.GONE);
        ReflashView(view);
    }

    /**
     * Stops any running countdown and restores 60 seconds before rebinding. A cancelled
     * java.util.Timer cannot be scheduled again, which is why each successful code send creates a
     * new one.
     */
    private void ReflashView(View view) {
        if (timer != null) {
            timer.cancel();
        }
        _time = 60;
        switch (_resetType) {
            case 1://手机
                ReflashPhoneView(view);
                break;
            case 2://邮箱
                ReflashEmailView(view);
                break;
        }
    }

    /**
     * Sets _phonePrefix from the stored index before attaching the listener, so a prefix is
     * available even if the user never touches the spinner.
     */
    private void ReflashPhoneView(View view) {
        phonePre = view.findViewById(R.id.ug_spiner_phone);
        String[] _phonepres = GlobalConfig.getInstance().getPhonePrefixs();
        _phonePrefix = _phonepres[_phonePreIndex];
        ArrayAdapter adapter = new ArrayAdapter<String>(_context, R.layout.spinner_item, _phonepres);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        phonePre.setAdapter(adapter);
        phonePre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                _phonePreIndex = position;
                _phonePrefix = _phonepres[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Restores the earlier selection when the user comes back to the phone panel.
        phonePre.setSelection(_phonePreIndex);

        phoneNum = view.findViewById(R.id.ug_edit_phonenum);
        verfileCode = view.findViewById(R.id.ug_edit_phone_verification);
        password = view.findViewById(R.id.ug_phone_password);
        rePassword = view.findViewById(R.id.ug_edit_phone_repwd);

        btnSendVerfile = view.findViewById(R.id.ug_btn_phone_verification);
        // Returns the button to its enabled send-code state, clearing any countdown label left
        // from before.
        btnSendVerfile.setEnabled(true);
        btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
        btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
        btnSendVerfile.setOnClickListener(v -> {
            // Disabling first blocks repeat taps while the existence check runs. The button is
            // enabled again on an invalid number, by SetUserInfo on failure, or when the countdown
            // ends.
            btnSendVerfile.setEnabled(false);
            _phoneNum = phoneNum.getText().toString();
            if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
                btnSendVerfile.setEnabled(true);
                return;
            }
            // Type 1, with prefix and number and an empty email, checks the phone account;
            // PhoneVerifyCallback sends the code only if the check succeeds.
            LmdAccountResetPWDManager.getInstance().checkLmdAccountExist(0, _context, 1, _phonePrefix, _phoneNum, "", new PhoneVerifyCallback(this));
        });
    }
    /**
     * Reached from PhoneVerifyCallback after the account check passes. On success a new Timer
     * fires at once and then every 1000 ms; each tick runs on the timer thread, so
     * SetBtnverificationInfo posts the view change to the handler.
     */
    final void sendPhonecode(){
    LmdAccountResetPWDManager.getInstance().sendPhoneCode(1, _context, _phonePrefix, _phoneNum, new IResetPWDCallback() {
            @Override
            public void onResetPWDSuccess(String data) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SetBtnverificationInfo();

                    }
                }, 0, 1000);
            }

            @Override
            public void onResetPWDFailed(int errorCode, String errorMsg) {
                SetUserInfo(errorCode, errorMsg);
            }
        });
    }

    /**
     * Mirrors ReflashPhoneView for the email panel, rebinding the shared field references to the
     * email inputs.
     */
    private void ReflashEmailView(View view) {
        email = view.findViewById(R.id.ug_edit_email);
        verfileCode = view.findViewById(R.id.ug_edit_email_verification);
        password = view.findViewById(R.id.ug_email_password);
        rePassword = view.findViewById(R.id.ug_edit_email_repwd);

        btnSendVerfile = view.findViewById(R.id.ug_btn_email_verification);
        btnSendVerfile.setEnabled(true);
        btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
        btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
        btnSendVerfile.setOnClickListener(v -> {
            btnSendVerfile.setEnabled(false);
            _email = email.getText().toString();
            if (!RegulationUtil.checkEmailRealse(_email)) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                btnSendVerfile.setEnabled(true);
                return;
            }
            // Type 2, with empty prefix and number, checks the email account; EmailVerifyCallback
            // sends the code only if the check succeeds.
            LmdAccountResetPWDManager.getInstance().checkLmdAccountExist(0, _context, 2, "", "", _email, new EmailVerifyCallback(this));
        });
    }
    /**
     * Starts the same countdown as sendPhonecode, for the address read by the email send-code
     * listener.
     */
    final void sendEmailCode() {
        LmdAccountResetPWDManager.getInstance().sendEmailCode(1, _context, _email, new IResetPWDCallback() {
            @Override
            public void onResetPWDSuccess(String data) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SetBtnverificationInfo();
                    }
                }, 0, 1000);
            }

            @Override
            public void onResetPWDFailed(int errorCode, String errorMsg) {
                SetUserInfo(errorCode, errorMsg);
            }
        });
    }

    /**
     * Reads all four fields, then checks in order: phone format, non-empty code, password length 6
     * to 16 inclusive, and a matching repeat. The first failure shows one toast and returns false;
     * for example, a 5-character password fails and a 16-character one passes.
     */
    private boolean CheckResetPhone() {
        _phoneNum = phoneNum.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        _password = password.getText().toString();
        _rePassword = rePassword.getText().toString();
        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!_password.equals(_rePassword)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11011"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Runs the same checks as CheckResetPhone, except the email format is tested last, so a bad
     * address is reported only after the code and passwords pass.
     */
    private boolean CheckResetEmail() {
        _email = email.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        _password = password.getText().toString();
        _rePassword = rePassword.getText().toString();
        if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!_password.equals(_rePassword)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11011"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Cancels the countdown and clears the reference before closing, so the timer schedules no
     * further ticks after dismissal.
     */
    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        super.dismiss();
    }

    /**
     * Posting to the handler lets the manager callbacks call this from any thread. It stops the
     * countdown and re-enables the send button. It then shows the message mapped from the code,
     * or, if that mapping is empty, the raw code and message joined with no separator: code 5 with
     * message "bad" gives "errorCode:5bad".
     */
    final void SetUserInfo(int errorCode, String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                }
                _time = 60;
                if (btnSendVerfile != null) {
                    btnSendVerfile.setEnabled(true);
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
                }
                String ex = Constants.ErrorCode.getErrorCode(errorCode);
                if (!ex.isEmpty()) {
                    Toast.makeText(_context, ex, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(_context, "errorCode:" + errorCode + errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Each tick decrements _time before testing it. From 60, the first tick shows 59s and the
     * sixtieth shows 0s. The sixty-first reaches -1, which stops the timer, restores 60 and
     * re-enables the button, about 60 seconds after the first tick.
     */
    private void SetBtnverificationInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                _time--;
                if (_time == -1) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    _time = 60;
                    btnSendVerfile.setEnabled(true);
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
                } else {
                    btnSendVerfile.setText(ResourceUtils.getString(_context, "R.string.ug_11005") + "(" + _time + "s)");
                    // Keeps the button disabled on each tick while the count is still running.
                    btnSendVerfile.setEnabled(false);
                    btnSendVerfile.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise"));
                }
            }
        });

    }


}
