/*
 * Shows a rating dialog with two stages: the user picks stars and confirms, and is then offered a
 * store visit for exactly five stars or a suggestion form for fewer. initView wires every view.
 * The rating listener stores barNum and reveals the confirm button, the confirm button locks the
 * bar and sets isfiveStar, and the jump button branches on that flag. The close button, the cancel
 * button and a successful store visit report to _callback with 0 and "success" or 1 and "failed".
 * They send the rating through EvaluateManager.EvluateComment and dismiss once that request
 * returns, whatever its outcome.
 */
package com.ug.sdk.ui.dialog.evaluate;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ug.sdk.api.IApiListener;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.service.evaluate.EvaluateManager;
import com.ug.sdk.service.evaluate.IEvaluateResultCallback;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

public class EvaluateDialog extends BaseDialogFragment {

    private RatingBar bar;
    private Button btn_ensure;
    private Button btn_jump;
    private ImageView image_store;
    private LinearLayout linearlayout_tips;
    private RelativeLayout relativeLayout;
    private TextView txt_Tips;
    private TextView txt_like;
    /**
     * Whole-star rating chosen by the user; 0 means nothing has been picked yet, which the close
     * button checks before sending anything.
     */
    int barNum = 0;
    /**
     * Static, so it keeps the last value passed to the three-argument constructor, and a dialog
     * built with the no-argument constructor reads that value.
     */
    private static String _uri = "";
    /**
     * Set when confirm is pressed; decides whether btn_jump opens the store or the suggestion
     * dialog.
     */
    private boolean isfiveStar = false;
    final IEvaluateResultCallback _callback;

    /**
     * No-argument constructor for framework recreation. There is no caller to tell, so _callback
     * does nothing.
     */
    public EvaluateDialog() {

        _callback = (code, msg) -> { };
    }

    public EvaluateDialog(Activity activity, String uri, IEvaluateResultCallback callback) {
        super(activity);
        _uri = uri;
        _callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.ug_layout_evluate_dialog, container, false);
    }

    /**
     * Builds the dialog and shows it in a new transaction of the activity's fragment manager under
     * the tag "EvaluateDialog"; the suggestion dialog also calls this to return to the rating
     * stage.
     */
    public static void ShowDialog(Activity context, String data, IEvaluateResultCallback callback) {
        EvaluateDialog dialog = new EvaluateDialog(context, data, callback);
        FragmentTransaction transaction = context.getFragmentManager().beginTransaction();
        dialog.show(transaction, "EvaluateDialog");
    }

    @Override
    protected void initView(View view) {

        relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_btn);
        linearlayout_tips = (LinearLayout) view.findViewById(R.id.linearlayout_tips);
        // Starts in the rating stage: the prompt panel is shown and the button panel stays hidden
        // until confirm is pressed.
        relativeLayout.setVisibility(View.GONE);
        linearlayout_tips.setVisibility(View.VISIBLE);

        image_store = (ImageView) view.findViewById(R.id.ug_iamge_store);
        ImageButton ug_btn_off = (ImageButton) view.findViewById(R.id.ug_btn_off);
        // Failure is reported first; the rating is sent with flag 0 only if a star was chosen, and
        // the dialog closes once that request returns either way.
        ug_btn_off.setOnClickListener(v -> {
            _callback.onEvaluateResult(1, "failed");
            if (barNum != 0) {
                EvaluateManager.getIntance().EvluateComment(_context, barNum, 0, "", new IApiListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        dismiss();
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        dismiss();
                    }
                });

            } else {
                dismiss();
            }
        });

        txt_like = (TextView) view.findViewById(R.id.txt_like);
        txt_like.setText(String.format(ResourceUtils.getString(_context, "R.string.ug_10412"),ResourceUtils.getString(_context,"R.string.app_name") ));

        bar = (RatingBar) view.findViewById(R.id.ratingbar);
        // Only user changes count. The float rating is cast down, so 4.5 becomes 4. btn_ensure and
        // txt_Tips are assigned further down, which works because this listener only runs on later
        // user input.
        bar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                barNum = (int) rating;
                btn_ensure.setVisibility(View.VISIBLE);
                txt_Tips.setVisibility(View.GONE);
            }

        });

        txt_Tips = (TextView) view.findViewById(R.id.txt_tips);
        txt_Tips.setText(ResourceUtils.getString(_context, "R.string.ug_10411"));
        txt_Tips.setVisibility(View.VISIBLE);

        btn_ensure = (Button) view.findViewById(R.id.btn_sure);
        // Switches to the button stage and locks the bar so barNum can no longer change; only
        // exactly 5 takes the store branch, so a rating of 4 gets the suggestion texts.
        btn_ensure.setOnClickListener(v -> {
            linearlayout_tips.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
            bar.setIsIndicator(true);
            isfiveStar = barNum == 5;
            if (isfiveStar) {
                image_store.setVisibility(View.VISIBLE);
                btn_jump.setText(ResourceUtils.getString(_context, "R.string.ug_10410"));
                txt_like.setText(ResourceUtils.getString(_context, "R.string.ug_10413"));
            } else {
                image_store.setVisibility(View.GONE);
                btn_jump.setText(ResourceUtils.getString(_context, "R.string.ug_10409"));
                txt_like.setText(ResourceUtils.getString(_context, "R.string.ug_10407"));
            }
        });

        // Confirm stays hidden until the first user rating.
        btn_ensure.setVisibility(View.GONE);

        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        // Cancel always sends the rating with flag 0, even when barNum is still 0. The failure
        // callback fires whether that request succeeds or fails.
        btn_cancel.setOnClickListener(v -> EvaluateManager.getIntance().EvluateComment(_context, barNum, 0, "", new IApiListener<String>() {
            @Override
            public void onSuccess(String s) {
                _callback.onEvaluateResult(1, "failed");
                dismiss();
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                _callback.onEvaluateResult(1, "failed");
                dismiss();
            }
        }));

        btn_jump = (Button) view.findViewById(R.id.btn_jump);
        btn_jump.setOnClickListener(v -> {
            if (isfiveStar) {
                // On store success, success is reported and the rating is sent with flag 1,
                // closing after the request whatever its outcome. On failure a toast is shown,
                // failure is reported and the dialog stays open.
                EvaluateManager.getIntance().gotoEvaluate(_context, _uri, new EvaluateManager.IGotoStoreListener() {
                    @Override
                    public void onSuccess() {
                        _callback.onEvaluateResult(0, "success");
                        EvaluateManager.getIntance().EvluateComment(_context, barNum, 1, "", new IApiListener<String>() {
                            @Override
                            public void onSuccess(String s) {
                                dismiss();
                            }

                            @Override
                            public void onFailed(int errorCode, String msg) {
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        Toast.makeText(_context, ResourceUtils.getString(_context, "R.string.ug_10414"), Toast.LENGTH_SHORT).show();
                        _callback.onEvaluateResult(1, "failed");
                    }
                });
            } else {
                // Below five stars this dialog closes and the suggestion dialog opens with the
                // same star count, uri and callback, and from then on that dialog reports the
                // result.
                dismiss();
                EvaluateSuggestionDialog.ShowDiolog(_context, barNum, _uri, _callback);
            }

        });


    }


}
