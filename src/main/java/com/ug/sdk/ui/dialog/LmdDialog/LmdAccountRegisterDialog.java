/*
 * Runs a phone-based account registration form and a countdown on its verification-code button.
 * Tapping the code button calls UserApi.sendPhoneCode; on success a Timer calls
 * SetBtnverificationInfo once per second, and each call posts to the handler to decrement _time
 * and redraw the button. Tapping create runs CheckCreateLmdAccountRealse, which copies field text
 * into the underscore-prefixed strings, then hands them to UGBindingManager with this dialog as
 * the listener. Results return through onBindingSuccess or onBindingFailed; both binding and
 * code-send failures go through SetUserInfo, which stops the countdown and restores the button.
 * The timer is shared by these paths and is cancelled on dismiss.
 */
package com.ug.sdk.ui.dialog.LmdDialog;

import android.app.Activity;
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
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;
import com.ug.sdk.ui.dialog.IChanegLoginCallback;
import com.ug.sdk.ui.dialog.Protocol.ProtocolWebDialog;
import com.ug.sdk.ui.utils.UGLoadingUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements IBindingResultListener so the create-account handler can pass the dialog itself as
 * the receiver of the binding result.
 */
public class LmdAccountRegisterDialog extends BaseDialogFragment implements IBindingResultListener {

    /**
     * Receives the bound user on success and is passed on to the login and check-email dialogs
     * this one opens.
     */
    private final IChanegLoginCallback _callback;
    private EditText phoneNum;
    private EditText phoneVer;
    private EditText password;
    private EditText rePassword;
    private EditText email;
    /**
     * Field text copied at validation time; _phonePrefix tracks the spinner selection and starts
     * as the first configured prefix.
     */
    private String _phoneNum, _phoneVer,_password, _rePassword,_email,_phonePrefix;
    /**
     * Replaced on each successful code send and cancelled on every stop path; set to null by
     * dismiss.
     */
    private Timer timer;
    private Button btnVerification;
    /**
     * Seconds left in the countdown, reset to 60 whenever it stops. The first tick fires at once,
     * so the button shows "(59s)", then "(58s)", down to "(0s)"; the 61st tick reaches -1 and
     * resets.
     */
    private int _time = 60;
    /**
     * Handler() binds to the looper of the constructing thread; Timer ticks and listener callbacks
     * post here so that view changes leave the Timer thread.
     */
    final Handler handler = new Handler();


    /**
     * Leaves the timer null; with no caller to tell, the callback does nothing.
     */
    public LmdAccountRegisterDialog(){
        super();
    _callback = user -> { };
    }

    /**
     * The timer is created up front so dismiss has one to cancel even if no code is ever sent.
     */
    public LmdAccountRegisterDialog(Activity context, IChanegLoginCallback callback) {
        super(context);
        _callback = callback;
        timer = new Timer();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ug_layout_lmd_register_dialog, container, false);
        return view;
    }

    /**
     * Shows the dialog through the activity's fragment manager and flags the SDK as binding with
     * SetBinding(true).
     */
    public static void showDialog(Activity context, IChanegLoginCallback callback){
        LmdAccountRegisterDialog dialog = new LmdAccountRegisterDialog(context, callback);
        dialog.show(context.getFragmentManager().beginTransaction(), "LmdAccountRegisterDialog");
        SDKManager.getInstance().SetBinding(true);
    }

    @Override
    protected void initView(View layoutView) {
        phoneNum = layoutView.findViewById(R.id.ug_edit_phonenum);
        phoneVer = layoutView.findViewById(R.id.ug_edit_verification);
        password = layoutView.findViewById(R.id.ug_edit_password);
        rePassword = layoutView.findViewById(R.id.ug_edit_enpwd);
        email = layoutView.findViewById(R.id.ug_edit_email);

        Spinner codeSpinner = layoutView.findViewById(R.id.ug_spiner_phone);
        String[] phonepre = GlobalConfig.getInstance().getPhonePrefixs();
        // An empty prefix array would make this index throw, so at least one prefix must be
        // configured.
        _phonePrefix = phonepre[0];

        ArrayAdapter phoneAdapter = new ArrayAdapter(_context, R.layout.spinner_item, phonepre);
        phoneAdapter.setDropDownViewResource(R.layout.dropdown_stytle);
        codeSpinner.setAdapter(phoneAdapter);
        codeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array given to the adapter, so the stored prefix
                // matches the visible item.
                _phonePrefix = phonepre[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageButton btnClose = layoutView.findViewById(R.id.ug_btn_off);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        Button btnBound = layoutView.findViewById(R.id.ug_btn_bound);
        btnBound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login dialog with mode 1 and the same callback, then closes this form.
                LmdAccountLoginDialog.showDialog(_context, 1, _callback);
                dismiss();
            }
        });

        Button btnAccountCreate = layoutView.findViewById(R.id.ug_btn_accountCreate);
        btnAccountCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation must run first because it also fills the fields that the binding call
                // reads.
                if(!CheckCreateLmdAccountRealse()){
                    return;
                }else{
                    // The loading indicator shown here is hidden in both onBindingSuccess and
                    // onBindingFailed.
                    UGLoadingUtils.showLoading(_context);
                    UGBindingManager.getInstance().lmdbinding(_context,_phonePrefix,_phoneNum,_password,_rePassword,_phoneVer,_email,LmdAccountRegisterDialog.this);
                }
            }
        });


        btnVerification = layoutView.findViewById(R.id.ug_btn_verification);
        btnVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                // Disabled at once so repeated taps cannot send several codes while the request is
                // pending; it is re-enabled here on a bad number, by SetUserInfo on failure, or
                // when the countdown ends.
                btnVerification.setEnabled(false);
                _phoneNum = phoneNum.getText().toString();
                if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
                    Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11007"), Toast.LENGTH_SHORT).show();
                    btnVerification.setEnabled(true);
                }
                else{
                    UserApi.sendPhoneCode(1, _context, _phoneNum,_phonePrefix, new IApiListener() {
                                @Override
                                public void onSuccess(Object result) {
                                    // A fresh Timer is created for each successful send because a
                                    // cancelled Timer cannot schedule again; the old one is
                                    // cancelled so that its thread ends.
                                    if (timer != null) {
                                        timer.cancel();
                                    }
                                    timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Runs on the Timer's own thread; the method posts the
                                            // actual UI work to the handler.
                                            SetBtnverificationInfo();
                                        }
                                    }, 0, 1000);//立即执行，之后每1000ms执行一次
                                }

                                @Override
                                public void onFailed(int errorcode, String msg) {
                                    Log.d("lmd","sendPhoneCode" + errorcode + msg);
                                    // Stops any countdown, re-enables the button and shows the
                                    // error text.
                                    SetUserInfo(errorcode,msg);
                                }
                            });
                }
            }
        });

        // The URL is read once at setup and captured by the click listener.
        String PrivacyProtocolUrl = GlobalConfig.getInstance().getUserProtocolUrl();
        TextView TvPrivacyProtocol = layoutView.findViewById(R.id.ug_protocol_privacy);
        TvPrivacyProtocol.setClickable(true);
        TvPrivacyProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolWebDialog.ShowDialog(_context,ResourceUtils.getString(_context, "R.string.ug_protocol_user"), PrivacyProtocolUrl);
            }
        });
    }

    @Override
    public void dismiss() {
        // Cancelling stops further ticks from posting button updates after the dialog is gone.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        super.dismiss();
    }

    /**
     * Checks the fields in order and returns false at the first failure, after showing a toast for
     * it.
     */
    private boolean CheckCreateLmdAccountRealse(){
        _phoneNum = phoneNum.getText().toString();
        _phoneVer = phoneVer.getText().toString();
        _password = password.getText().toString();
        _rePassword = rePassword.getText().toString();
        _email = email.getText().toString();
        if (!RegulationUtil.checkPhoneRealse(_phoneNum)) {
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11007"), Toast.LENGTH_SHORT).show();
            return false;
        }

        if(_phoneVer.isEmpty()){
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11009"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Length must be 6 to 16 inclusive: a 5-character password fails, while 6 or 16 characters
        // pass.
        if(_password.length()<6||_password.length()>16){
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11010"), Toast.LENGTH_SHORT).show();
            return false;
        }
        // The confirmation must match exactly, case included, via String.equals.
        if(!_password.equals(_rePassword)){
            Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11011"), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Email is optional: an empty string skips the format check and passes.
        if(_email.isEmpty()){}
        else{
            if(!RegulationUtil.checkEmailRealse(_email)){
                Toast.makeText(_context, ResourceUtils.getString(_context,"R.string.ug_11008"), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBindingSuccess(final UGUser result) {
        Log.d("lmd","绑定成功");
        UGLoadingUtils.hideLoading();
        SDKManager.getInstance().onBindSuccess(result.getAccountType(), result);
        _callback.onSocailChangeLoginSuccess(result);
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The left button's action closes this register dialog.
                CommonTipsDialog.ResultCallBack callBack = () -> {
                    LmdAccountRegisterDialog.this.dismiss();
                };

                String titleStr = ResourceUtils.getString(_context, "R.string.ug_10304");
                String btnLeftStr = ResourceUtils.getString(_context, "R.string.ug_10013");
                // getDiffEmail picks the message: 4 adds a right button that opens the check-email
                // dialog, 3 shows a one-button tip and also toasts the same text, and any other
                // value shows a third message.
                if (result.getDiffEmail() == 4) {
                    String tipsStr = ResourceUtils.getString(_context, "R.string.ug_40003");
                    String btnRightStr = ResourceUtils.getString(_context, "R.string.ug_110006");
                    CommonTipsDialog.ResultCallBack emailcallBack = new CommonTipsDialog.ResultCallBack() {
                        @Override
                        public void clickcallback() {
                            LmdAccountCheckEmailDialog.showDialog(_context, 1, _callback);
                            dismiss();
                        }
                    };

                    CommonTipsDialog.showDialog(_context, titleStr, tipsStr, callBack, emailcallBack, btnLeftStr, btnRightStr);
                } else if (result.getDiffEmail() == 3) {
                    String tipsStr = ResourceUtils.getString(_context, "R.string.ug_40002");
                    CommonTipsDialog.showDialog(_context, titleStr, tipsStr, callBack, null, btnLeftStr, "");
                    Toast.makeText(_context,
                            tipsStr
                            , Toast.LENGTH_SHORT).show();
                } else {
                    String tipsStr = ResourceUtils.getString(_context, "R.string.ug_40004");
                    CommonTipsDialog.showDialog(_context, titleStr, tipsStr, callBack, null, btnLeftStr, "");
                }
            }
        });

    }

    @Override
    public void onBindingFailed(int mode,int errorcode, String msg) {

        Log.d("lmd","binglmdaccount_failed:"+errorcode + msg);
        // Hides the loading indicator before SetUserInfo posts the reset and error toast.
        UGLoadingUtils.hideLoading();
        SetUserInfo(errorcode,msg);
    }

    /**
     * Posts to the handler because callers may run on network threads. It cancels the timer,
     * resets _time to 60 and restores the button if initView has set it. An errorcode of -1 shows
     * no toast; otherwise the code's mapped text is shown, or "errorCode:" followed by the code
     * and msg when the mapping is empty.
     */
    private void SetUserInfo(int errorcode, final String msg) {
        handler.post(() -> {
            if (timer != null) {
                timer.cancel();
            }
            _time = 60;
            if(btnVerification != null) {
                btnVerification.setEnabled(true);
                btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));
            }
            if (errorcode != -1) {
                String temp = Constants.ErrorCode.getErrorCode(errorcode);
                if(!temp.isEmpty()){
                    Toast.makeText(_context, temp, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(_context, "errorCode:" + errorcode + msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Called once per timer tick; all reads and writes of _time happen inside the posted runnable,
     * on the handler's thread.
     */
    private void SetBtnverificationInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                _time--;
                // The stop test is -1 rather than 0 so that "(0s)" stays visible for one full tick
                // before the button resets.
                if (_time == -1) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    _time = 60;
                    btnVerification.setEnabled(true);
                    btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_10029"));
                    btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_chengse"));


                } else {
                    btnVerification.setText(ResourceUtils.getString(_context, "R.string.ug_11005") + "(" + _time + "s)");//将UI的更新放在handle中
                    btnVerification.setEnabled(false);
                    btnVerification.setBackground(ResourceUtils.getDrawable(_context, "R.drawable.ug_btn_huise"));
                }
            }
        });
    }
}
