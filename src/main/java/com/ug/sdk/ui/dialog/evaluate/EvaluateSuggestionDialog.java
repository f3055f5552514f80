/*
 * Collects a written suggestion after EvaluateDialog's rating stage and sends it, with the star
 * count, through EvaluateManager.EvluateComment using flag 0. The text watcher keeps _dec equal to
 * the field's text and updates a counter shown against 250. The submit button sends _dec and shows
 * a result dialog through CommonTipsDialog. Closing returns to EvaluateDialog with the same uri
 * and callback, so the user can rate again.
 */
package com.ug.sdk.ui.dialog.evaluate;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.evaluate.EvaluateManager;
import com.ug.sdk.service.evaluate.IEvaluateResultCallback;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;
import com.ug.sdk.ui.dialog.Common.CommonTipsDialog;

public class EvaluateSuggestionDialog extends BaseDialogFragment {
    Button btncommon;
    /**
     * Star count passed on from the rating dialog and sent unchanged with the suggestion.
     */
    private final int _starNum;
    final IEvaluateResultCallback _callback;
    private final String _uri;
    private TextView txtNum;
    /**
     * Latest text of the suggestion field; it stays null until the first edit, so submitting an
     * untouched field sends null as the text.
     */
    private String _dec;

    public EvaluateSuggestionDialog(Activity activity, int StarNum, String uri, IEvaluateResultCallback callback) {
        super(activity);
        _starNum = StarNum;
        _uri = uri;
        _callback = callback;
    }
    /**
     * No-argument constructor for framework recreation. The star count is 0, and with no caller
     * to tell, the callback does nothing.
     */
    public EvaluateSuggestionDialog() {
        _starNum = 0;
        _uri = "";
        _callback = (code, msg) -> { };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_evluate_suggestion, container, false);
    }

    public static void ShowDiolog(Activity context, int StageNum, String uri, IEvaluateResultCallback callback) {
        FragmentTransaction transaction = context.getFragmentManager().beginTransaction();
        EvaluateSuggestionDialog suggestionDialog = new EvaluateSuggestionDialog(context, StageNum, uri, callback);
        suggestionDialog.show(transaction, "EvaluateSuggestionDialog");
    }

    @Override
    protected void initView(View view) {
        txtNum = (TextView)view.findViewById(R.id.publish_text_num);
//建议输入
        EditText edit_suggestion = (EditText) view.findViewById(R.id.edit_suggestion);
        edit_suggestion.addTextChangedListener(new TextWatcher() {
            // Holds the sequence given to beforeTextChanged; afterTextChanged shows its length
            // over 250, so a length of 12 shows as "12/250".
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                _dec = edit_suggestion.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                txtNum.setText(temp.length()+"/250");
            }
        });

//退出建议输入面板
        ImageButton ug_btn_off = (ImageButton) view.findViewById(R.id.ug_btn_off);
        // Closes this dialog and reopens the rating dialog, which starts over with barNum at 0.
        ug_btn_off.setOnClickListener(v -> {
            dismiss();
            EvaluateDialog.ShowDialog(_context, _uri, _callback);
        });
//提交数据
        btncommon = (Button) view.findViewById(R.id.btn_common);
        btncommon.setOnClickListener(v->{
            // Disabled so a second tap cannot send again while the request is pending; only the
            // failure path enables it again.
            btncommon.setEnabled(false);
            EvaluateManager.getIntance().EvluateComment(_context, _starNum, 0, _dec, new IApiListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // Success is reported before the tips dialog, on whichever thread delivers the
                    // result.
                    _callback.onEvaluateResult(0, "success");
                    // Views and dialogs are touched inside runOnUiThread whichever thread delivers
                    // the result; closing the tips dialog dismisses this dialog.
                    _context.runOnUiThread(()->{
                        CommonTipsDialog.ResultCallBack resultCallBack = ()-> dismiss();
                        String title = ResourceUtils.getString(_context, "R.string.ug_10304");
                        String message = ResourceUtils.getString(_context, "R.string.ug_10404");
                        String closeText = ResourceUtils.getString(_context, "R.string.ug_10013");
                        CommonTipsDialog.showDialog(_context, title, message, resultCallBack, closeText);
                    });
                }

                @Override
                public void onFailed(int errorCode, String msg) {

                    // No result is reported on failure; the button is enabled again and the tips
                    // dialog's close action does nothing, so the form stays open for another try.
                    _context.runOnUiThread(()->{
                        btncommon.setEnabled(true);
                        CommonTipsDialog.ResultCallBack resultCallBack = ()->{};
                        String title = ResourceUtils.getString(_context, "R.string.ug_10304");
                        String message = ResourceUtils.getString(_context, "R.string.ug_10405");
                        String closeText = ResourceUtils.getString(_context, "R.string.ug_10013");
                        CommonTipsDialog.showDialog(_context, title, message, resultCallBack, closeText);
                    });
                }
            });
        });


    }

}
