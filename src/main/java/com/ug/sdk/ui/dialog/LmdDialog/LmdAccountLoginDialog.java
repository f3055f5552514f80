/*
 * Shows a dialog that either binds an account or logs in, by phone or email and by password or
 * verification code, using four input panels. The static _dialogType set by showDialog picks
 * binding (1) or login (any other value) for the title, the submit button and the close button,
 * and _customLoginType picks the panel. Each panel switch runs showlinerLayoutWithType, then
 * Reflashview and one Reflash method, which rebinds the shared EditText fields to the visible
 * panel and cancels any countdown; the Check methods read those fields, so a refresh must come
 * before any submit. Submits pass this dialog to the login or binding manager as listener, and its
 * callbacks close the dialog on success or report errors through SetUserInfo.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.RegulationUtil;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;
import com.ug.sdk.service.binding.IBindingResultListener;
import com.ug.sdk.service.binding.UGBindingManager;
import com.ug.sdk.service.login.ILoginResultListener;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both result listeners so the same instance receives the outcome of whichever manager
 * call the submit button made.
 */
public class LmdAccountLoginDialog extends BaseDialogFragment implements ILoginResultListener, IBindingResultListener {

    /**
     * Told of the resulting user on login or binding success.
     */
    IChanegLoginCallback callback = null;
    /**
     * Static, so every instance shares it: showDialog sets it before building the dialog and
     * dismiss puts it back to 1. A value of 1 means binding; anything else means login.
     */
    private static int _dialogType = 1;
    /**
     * The four input panels; showlinerLayoutWithType shows the one matching _customLoginType and
     * hides the rest.
     */
    private LinearLayout phonepwd;
    private LinearLayout phonever;
    private LinearLayout emailpwd;
    private LinearLayout emailver;

    /**
     * Filled from the EditText fields by the Check methods, then passed to the manager calls.
     */
    private String _phoneNum = "";
    private String _verfleCode;
    private String _password;

    private String _email;
    /**
     * These point at the views of whichever panel was refreshed last. phoneNum and password are
     * bound by the first refresh in initView, while verfileCode and email stay null until a code
     * or email panel is shown. password is reused by the phone and email password panels.
     */
    private EditText phoneNum;
    private EditText verfileCode;
    private EditText password;
    private EditText email;
    private TextView btnTxtLeft;
    private TextView btnTxtRight;
    /**
     * The send-code button of the current code panel; ReflashPhoneVer and ReflashEmailVer each
     * point it at their own panel's button.
     */
    private Button btnVerification;

    /**
     * Drives the resend countdown. A cancelled Timer cannot schedule again, so each successful
     * code send creates a new one. Reflashview, SetUserInfo, the end of the countdown and dismiss
     * cancel it.
     */
    Timer timer;
    /**
     * Seconds left on the countdown; 60 while idle, decremented once per tick by
     * SetBtnverificationInfo.
     */
    private int _time = 60;

    /**
     * Bound to the Looper of the thread that constructs the dialog. SetUserInfo and
     * SetBtnverificationInfo post through it, so view changes started on the Timer thread happen
     * on that thread.
     */
    final Handler handler = new Handler();
    private Spinner phonePre;
    private String _phonePrefix;
    /**
     * Each phone panel keeps its own prefix index, so switching between the password and code
     * panels restores each spinner's choice. _phonePrefix holds the prefix of whichever phone
     * panel was refreshed or changed last.
     */
    private int _phonePreIndex_pd = 0;
    private int _phonePreIndex_vc = 0;
    // 1: phone + password, 2: phone + code, 3: email + password, 4: email + code
    private int _customLoginType = 1;

    /**
     * The fragment framework needs a no-argument constructor to re-create the dialog. That path
     * has no caller to tell, so callback does nothing, and it sets no timer.
     */
    public LmdAccountLoginDialog() {
        callback = user -> { };
    }

    /**
     * The Timer made here is cancelled by the first Reflashview before anything is scheduled on
     * it; the countdown always runs on a Timer created after a successful send.
     */
    public LmdAccountLoginDialog(Activity activity, IChanegLoginCallback callback) {
        super(activity);
        this.callback = callback;
        timer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view from the super call is discarded; only the inflated dialog layout is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ug_layout_lmd_login_dialog, container, false);
        return view;
    }

    /**
     * The static type is written before the constructor so the views set up for this instance read
     * the requested value.
     */
    public static void showDialog(Activity activity,int type, IChanegLoginCallback callback) {
        _dialogType = type;
        LmdAccountLoginDialog dialog = new LmdAccountLoginDialog(activity, callback);
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        dialog.show(ft, "LmdAccountLoginDialog");
    }

    @Override
    protected void initView(View view) {
        TextView tvUid = view.findViewById(R.id.ug_txt_title);
        // Title, submit label and close behaviour all follow the same test: 1 for binding, any
        // other type for login.
        if (_dialogType == 1) {
            tvUid.setText(ResourceUtils.getString(_context, "R.string.ug_10021"));
        } else {
            tvUid.setText(ResourceUtils.getString(_context, "R.string.ug_10033"));
        }

        btnTxtLeft = (TextView) view.findViewById(R.id.ug_txt_btn_left);
        btnTxtRight = (TextView) view.findViewById(R.id.ug_txt_btn_right);

        phonepwd = view.findViewById(R.id.ug_lmd_login_phone);
        phonever = view.findViewById(R.id.ug_lmd_login_phone_code);
        emailpwd = view.findViewById(R.id.ug_lmd_login_email);
        emailver = view.findViewById(R.id.ug_lmd_login_email_code);
        btnVerification = view.findViewById(R.id.ug_btn_phone_verifycode);

        // Builds the initial phone and password panel, because _customLoginType starts at 1, and
        // binds the fields the Check methods read.
        showlinerLayoutWithType(view);

        ImageButton btnOff = (ImageButton) view.findViewById(R.id.ug_btn_off);
        // In binding mode, closing opens the register dialog with the same callback before this
        // one is dismissed; in login mode it only closes.
        btnOff.setOnClickListener((v) -> {
            if (_dialogType == 1) {
                LmdAccountRegisterDialog.showDialog(_context, callback);
            }
            dismiss();
        });

        Button btnllogin = (Button) view.findViewById(R.id.ug_btn_sendlogin);
        if (_dialogType == 1) {
            btnllogin.setText(ResourceUtils.getString(_context, "R.string.ug_11013"));
        } else {
            btnllogin.setText(ResourceUtils.getString(_context, "R.string.ug_11012"));
        }
        // Reads _dialogType at click time, so the path follows the static value current when the
        // button is pressed.
        btnllogin.setOnClickListener((v) -> {
            if (_dialogType == 1) {
                sendBindWithType();
            } else {
                sendLoginWithType();
            }
        });

        Button phoneLoginButton = view.findViewById(R.id.ug_btn_phone_login);
        Button emailLoginButton = view.findViewById(R.id.ug_btn_email_login);
        // The phone tab always lands on the password variant (1) and the email tab on 3. Each tab
        // restyles both buttons so the chosen one gets black text and the other white text with
        // the other background.
        phoneLoginButton.setOnClickListener((v) -> {
            _customLoginType = 1;
            showlinerLayoutWithType(view);
            phoneLoginButton.setTextColor(Color.parseColor("#FF000000"));
            phoneLoginButton.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_weixuanzhong"));
            emailLoginButton.setTextColor(Color.parseColor("#FFFFFFFF"));
            emailLoginButton.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_blue"));
        });

        emailLoginButton.setOnClickListener((v) -> {
            _customLoginType = 3;
            showlinerLayoutWithType(view);
            phoneLoginButton.setTextColor(Color.parseColor("#FFffffff"));
            phoneLoginButton.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_blue"));
            emailLoginButton.setTextColor(Color.parseColor("#FF000000"));
            emailLoginButton.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_weixuanzhong"));
        });

        btnTxtLeft.setClickable(true);
        btnTxtRight.setClickable(true);
        btnTxtLeft.setOnClickListener((v) ->{
            // Passes the current bind-or-login type to the reset-password dialog; this dialog
            // stays open behind it.
            LmdAccountReSetPwdDialog.showDialog(_context,_dialogType);
        });
        btnTxtRight.setOnClickListener((v) -> {
            // Pairs 1 with 2 and 3 with 4, so the toggle never moves between phone and email; the
            // refresh afterwards also cancels any running countdown.
            switch (_customLoginType) {
                case 1:
                    _customLoginType = 2;
                    break;
                case 2:
                    _customLoginType = 1;
                    break;
                case 3:
                    _customLoginType = 4;
                    break;
                case 4:
                    _customLoginType = 3;
                    break;
            }
            showlinerLayoutWithType(view);
        });
    }

    /**
     * Maps the visible panel to its bind call; sendLoginWithType below does the same for login,
     * and a type outside 1 to 4 does nothing in either.
     */
    private void sendBindWithType() {
        switch (_customLoginType){
            case 1:
                BindWithPhonePWD();
                break;
            case 2:
                BindWithPhoneVer();
                break;
            case 3:
                BindWithEmailPWD();
                break;
            case 4:
                BindWithEmailVer();
                break;
        }
    }

    private void sendLoginWithType() {
        switch (_customLoginType){
            case 1:
                LoginWithPhonePWD();
                break;
            case 2:
                LoginWithPhoneVer();
                break;
            case 3:
                LoginWithEmailPWD();
                break;
            case 4:
                LoginWithEmailVer();
                break;
        }
    }

    /**
     * Pattern shared by all eight submit methods: validate, show the loading indicator, then call
     * the manager with this dialog as listener, whose result callback hides the indicator. Nothing
     * is shown or sent when validation fails.
     */
    private void LoginWithPhonePWD() {
        if (CheckPhonePWD()) {
            UGLoadingUtils.showLoading(_context);
            // _phonePrefix is the value last set by the spinner or by ReflashPhonePWD; it is not
            // read from the view here.
            UGLoginManager.getInstance().LmdLoginWithPhonePWD(_context, _phonePrefix, _phoneNum, _password, this);
        }
    }

    private void BindWithPhonePWD() {
        if (CheckPhonePWD()) {
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithPhonePWD(_context,_phonePrefix, _phoneNum, _password, this);
        }
    }

    /**
     * Copies the inputs into the fields the submit call then passes on. The first failing check
     * shows one toast and stops: the phone check comes first, then a password length from 6 to 16
     * inclusive, so 5 characters fail and 16 pass.
     */
    private boolean CheckPhonePWD() {
        _phoneNum = phoneNum.getText().toString();
        _password = password.getText().toString();
        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void LoginWithPhoneVer() {
        if (CheckPhoneVer()) {
            UGLoadingUtils.showLoading(_context);
            UGLoginManager.getInstance().LmdLoginWithPhoneVer(_context,_phonePrefix, _phoneNum, _verfleCode, this);
        }
    }

    private void BindWithPhoneVer() {
        if (CheckPhoneVer()) {
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithPhoneVer(_context,_phonePrefix, _phoneNum, _verfleCode, this);
        }
    }

    /**
     * Same order as CheckPhonePWD, but the code only has to be non-empty; no format or length is
     * checked.
     */
    private boolean CheckPhoneVer() {
        _phoneNum = phoneNum.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10025"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void LoginWithEmailPWD() {
        if (CheckEmailPWD()) {
            UGLoadingUtils.showLoading(_context);
            UGLoginManager.getInstance().LmdLoginWithEmailPWD(_context, _email, _password, this);
        }
    }

    private void BindWithEmailPWD() {
        if (CheckEmailPWD()) {
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithEmailPWD(_context, _email, _password, this);
        }
    }
    /**
     * Email version of CheckPhonePWD, using the email check and its own message, with the same 6
     * to 16 password range.
     */
    private boolean CheckEmailPWD() {
        _email = email.getText().toString();
        _password = password.getText().toString();
        if (!RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void LoginWithEmailVer() {
        if (CheckEmailVer()) {
            UGLoadingUtils.showLoading(_context);
            UGLoginManager.getInstance().LmdLoginWithEmailVer(_context, _email, _verfleCode, this);
        }
    }

    private void BindWithEmailVer() {
        if (CheckEmailVer()) {
            UGLoadingUtils.showLoading(_context);
            UGBindingManager.getInstance().LmdBindWithEmailVer(_context, _email, _verfleCode, this);
        }
    }

    /**
     * Email check, then a non-empty code; verfileCode here is the email panel's code box, bound by
     * ReflashEmailVer.
     */
    private boolean CheckEmailVer() {
        _email = email.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        if (!RegulationUtil.checkEmailRealse(_email)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10025"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The view argument is only passed on to the Reflash methods, which look up the visible
     * panel's inputs in it.
     */
    private void showlinerLayoutWithType(View view) {
        phonepwd.setVisibility(_customLoginType == 1 ? View.VISIBLE : View.GONE);
        phonever.setVisibility(_customLoginType == 2 ? View.VISIBLE : View.GONE);
        emailpwd.setVisibility(_customLoginType == 3 ? View.VISIBLE : View.GONE);
        emailver.setVisibility(_customLoginType == 4 ? View.VISIBLE : View.GONE);

        // The reset-password link appears only in the password modes (1 and 3). The right link
        // switches between the password and code variants in every mode.
        btnTxtLeft.setVisibility(_customLoginType == 1 || _customLoginType == 3 ? View.VISIBLE : View.GONE);
        btnTxtRight.setVisibility(View.VISIBLE);

        Reflashview(view);
    }

    /**
     * Resets the countdown to 60 and cancels the timer without nulling it, so the new panel's
     * send-code button starts fresh, then sets the right link's text for this mode and binds the
     * panel's inputs.
     */
    private void Reflashview(View view) {
        _time = 60;
        if (timer != null) {
            timer.cancel();
        }
        switch (_customLoginType) {
            case 1:
                btnTxtRight.setText(ResourceUtils.getString(_context, "R.string.ug_11014"));
                ReflashPhonePWD(view);
                break;
            case 2:
                btnTxtRight.setText(ResourceUtils.getString(_context, "R.string.ug_11015"));
                ReflashPhoneVer(view);
                break;
            case 3:
                btnTxtRight.setText(ResourceUtils.getString(_context, "R.string.ug_11016"));
                ReflashEmailPWD(view);
                break;
            case 4:
                btnTxtRight.setText(ResourceUtils.getString(_context, "R.string.ug_11017"));
                ReflashEmailVer(view);
                break;
        }
    }

    /**
     * Rebuilds the adapter and listener on every refresh. _phonePrefix is set from the stored
     * index before the listener is attached, so it has a value even if no selection event arrives;
     * setSelection then moves the spinner to that index, e.g. a stored 2 selects and uses the
     * third prefix.
     */
    private void ReflashPhonePWD(View view) {
        phonePre = view.findViewById(R.id.ug_phone_Pre_10);
        String[] _phonepres = GlobalConfig.getInstance().getPhonePrefixs();
        _phonePrefix = _phonepres[_phonePreIndex_pd];

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, R.layout.spinner_item, _phonepres);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        phonePre.setAdapter(adapter);
        phonePre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("lmd", "pos:" + position);
                _phonePreIndex_pd = position;//使用数据源的index,不能用自动生成的id
                _phonePrefix = _phonepres[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        phonePre.setSelection(_phonePreIndex_pd);

        phoneNum = view.findViewById(R.id.ug_phone_num_10);
        password = view.findViewById(R.id.ug_phone_password_10);
    }

    /**
     * Same prefix handling as ReflashPhonePWD with the code panel's spinner and index. It also
     * resets the send-code button to enabled with its default text and background, clearing any
     * countdown display left from before.
     */
    private void ReflashPhoneVer(View view) {
        phonePre = view.findViewById(R.id.ug_phone_Pre_11);
        String[] _phonepres = GlobalConfig.getInstance().getPhonePrefixs();
        _phonePrefix = _phonepres[_phonePreIndex_vc];
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, R.layout.spinner_item, _phonepres);
        adapter.setDropDownViewResource(R.layout.dropdown_stytle);
        phonePre.setAdapter(adapter);
        phonePre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("lmd", "pos:" + position);
                _phonePreIndex_vc = position;//使用数据源的index,不能用自动生成的id
                _phonePrefix = _phonepres[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        phonePre.setSelection(_phonePreIndex_vc);

        phoneNum = view.findViewById(R.id.ug_phone_num_11);
        verfileCode = view.findViewById(R.id.ug_edit_phone_verifycode);
        btnVerification = view.findViewById(R.id.ug_btn_phone_verifycode);
        btnVerification.setEnabled(true);
        btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
        btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
        // Disabled at once so repeated taps cannot send twice while the request is out. It is
        // enabled again on an invalid number, by SetUserInfo on failure, or when the countdown
        // ends.
        btnVerification.setOnClickListener((v) -> {
            btnVerification.setEnabled(false);
            _phoneNum = phoneNum.getText().toString();
            if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
                btnVerification.setEnabled(true);
            } else {
                UserApi.sendPhoneCode(1, _context, _phoneNum,_phonePrefix, new IApiListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // The first tick fires at once and then one every 1000 ms; the 61st tick,
                        // about 60 seconds after the send, re-enables the button.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                SetBtnverificationInfo();
                            }
                        }, 0, 1000);
                    }

                    @Override
                    public void onFailed(int errorCode, String errormsg) {
                        Log.d("lmd", "sendPhoneCode" + errorCode + errormsg);
                        SetUserInfo(errorCode, errormsg);
                    }
                });
            }
        });
    }

    /**
     * Only rebinds the two inputs; password now points at this panel's box instead of the phone
     * panel's.
     */
    private void ReflashEmailPWD(View view) {
        email = view.findViewById(R.id.ug_edit_email_20);
        password = view.findViewById(R.id.ug_edit_email_password);
    }

    /**
     * Like the phone code panel without a spinner: binds the inputs, points btnVerification at the
     * email panel's button and resets it.
     */
    private void ReflashEmailVer(View view) {
        email = view.findViewById(R.id.ug_edit_email_21);
        verfileCode = view.findViewById(R.id.ug_edit_email_verifycode);
        btnVerification = view.findViewById(R.id.ug_btn_email_verifycode);
        btnVerification.setEnabled(true);
        btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
        btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
        btnVerification.setOnClickListener((v) -> {
            btnVerification.setEnabled(false);
            _email = email.getText().toString();
            if (!RegulationUtil.checkEmailRealse(_email)) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                btnVerification.setEnabled(true);
            } else {
                // Same countdown on success and same failure handling as the phone code send.
                UserApi.sendEmailCodeForLogin(1, _context, _email, new IApiListener() {
                    @Override
                    public void onSuccess(Object o) {
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                SetBtnverificationInfo();
                            }
                        }, 0, 1000);
                    }

                    @Override
                    public void onFailed(int errorCode, String errormsg) {
                        Log.d("lmd", "sendemailCode" + errorCode + errormsg);
                        SetUserInfo(errorCode, errormsg);
                    }
                });
            }
        });
    }

    /**
     * Checks a full account form in order: phone, a non-empty code with its own message, a
     * password of 6 to 16 characters, then the email only if one was typed. It reads all four
     * EditText fields.
     */
    private boolean CheckCreateLmdAccountRealse() {
        _phoneNum = phoneNum.getText().toString();
        _verfleCode = verfileCode.getText().toString();
        _password = password.getText().toString();
        _email = email.getText().toString();
        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_verfleCode.isEmpty()) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (_password.length() < 6 || _password.length() > 16) {
            Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!_email.isEmpty()) {
            if (!RegulationUtil.checkEmailRealse(_email)) {
                Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void dismiss() {
        _dialogType = 1;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        super.dismiss();
    }

    @Override
    public void onLoginSuccess(UGUser user) {
        UGLoadingUtils.hideLoading();
        SDKManager.getInstance().onChangeLoginSuccess(user.getAccountType(),user,_context);
        callback.onSocailChangeLoginSuccess(user);
        dismiss();
    }

    @Override
    public void onBindingSuccess(UGUser user) {
        UGLoadingUtils.hideLoading();
        Log.d("lmd","绑定成功");
        callback.onSocailChangeLoginSuccess(user);
        dismiss();
    }

    @Override
    public void onBindingFailed(int code, int apiCode, String message) {
        UGLoadingUtils.hideLoading();
        Log.d("lmd","绑定失败："+apiCode+"|"+message);
        SetUserInfo(apiCode,message);
    }

    @Override
    public void onLoginFailed(int code, String message) {
        UGLoadingUtils.hideLoading();
        Log.d("lmd","登陆失败："+code+"|"+message);
        SetUserInfo(code,message);
    }

    /**
     * Posts its work to the handler so views change on the handler's thread whatever thread the
     * failure arrived on. It stops any countdown, restores the send-code button if one is bound,
     * and shows the mapped message for the code, falling back to the raw code and message when the
     * mapping is empty, e.g. code 42 with no mapping gives errorCode:42 followed by the message.
     */
    final void SetUserInfo(int errorCode, String errormsg) {
        handler.post(() -> {
            if (timer != null) {
                timer.cancel();
            }
            _time = 60;
            if (btnVerification != null) {
                btnVerification.setEnabled(true);
                btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
            }
            String msg = Constants.ErrorCode.getErrorCode(errorCode);
            if (!msg.isEmpty()) {
                Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(_context, "errorCode:" + errorCode + errormsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called from the Timer thread once a second, so it posts to the handler. Trace from 60: the
     * first tick shows 59s, the sixtieth shows 0s, and the next reaches -1, cancels the timer,
     * resets _time to 60 and restores the button.
     */
    final void SetBtnverificationInfo() {
        handler.post(() -> {
            _time--;
            if (_time == -1) {
                if (timer != null) {
                    timer.cancel();
                }
                _time = 60;
                btnVerification.setEnabled(true);
                btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
            } else {
                // The label is the ug_11005 text followed by the remaining seconds, e.g. 45 gives
                // (45s); the button stays disabled until the count runs out.
                btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_11005") + "(" + _time + "s)");
                btnVerification.setEnabled(false);
                btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise"));
            }
        });
    }
}
