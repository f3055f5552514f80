/*
 * Shows a dialog with a title, a scrollable description and up to two buttons, each tied to an
 * optional ResultCallBack. The static showDialog overloads build an instance and show it through
 * the activity's fragment manager under the tag "CommonTipsDialog". ShowUnbindTips and
 * ShowChangeAccountTips fill those overloads with strings looked up by resource name. In initView,
 * a button whose callback is null is hidden. Clicking a visible button runs its callback and then
 * dismisses the dialog.
 */
package com.ug.sdk.ui.dialog.Common;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

public class CommonTipsDialog extends BaseDialogFragment
{
	public interface ResultCallBack
	{
		void clickcallback();
	}

	/**
	 * When a callback is null, initView hides the matching button, so the click handlers below
	 * only run for a button whose callback is set.
	 */
	private final ResultCallBack _leftCallback;
	private final ResultCallBack _rightCallback;

	private final String _strTitle;
	private final String _strDec;

	private final String _leftBtnTxt;
	private final String _rightBtnTxt;
	/**
	 * A value of 1 swaps the right button's background for the ug_btn_huise drawable. Any other
	 * value, including the default 0, keeps the layout's background.
	 */
	private int _rightbtncolor = 0;

	/**
	 * Both callbacks are null and all texts are empty, so initView hides both buttons and shows a
	 * blank title and description.
	 */
	public CommonTipsDialog()
	{
		_strTitle = "";
		_strDec = "";
		_leftCallback = null;
		_rightCallback = null;
		_leftBtnTxt = "";
		_rightBtnTxt = "";
	}

	public CommonTipsDialog(Activity activity, String strTitle, String strDec, ResultCallBack leftCallback,
	                        ResultCallBack rightCallback, String leftBtnTxt, String rightBtnTxt)
	{
		super(activity);
		_strTitle = strTitle;
		_strDec = strDec;
		_leftCallback = leftCallback;
		_rightCallback = rightCallback;
		_leftBtnTxt = leftBtnTxt;
		_rightBtnTxt = rightBtnTxt;
	}

	public CommonTipsDialog(Activity activity, String strTitle, String strDec, ResultCallBack leftCallback,
							ResultCallBack rightCallback, String leftBtnTxt, String rightBtnTxt, int rightbtncolor)
	{
		super(activity);
		_strTitle = strTitle;
		_strDec = strDec;
		_leftCallback = leftCallback;
		_rightCallback = rightCallback;
		_leftBtnTxt = leftBtnTxt;
		_rightBtnTxt = rightBtnTxt;
		_rightbtncolor = rightbtncolor;
	}



	// Single-button dialog: only the left button is shown
	public CommonTipsDialog(Activity activity, String strTitle, String strDec, ResultCallBack leftCallback, String
			leftBtnTxt)
	{
		super(activity);
		_leftCallback = leftCallback;
		_rightCallback = null;
		_strTitle = strTitle;
		_strDec = strDec;
		_leftBtnTxt = leftBtnTxt;
		_rightBtnTxt = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved)
	{
		// The base call's return value is dropped; the dialog's content is the tips layout
		// inflated here without attaching it to the container.
		super.onCreateView(inflater, container, saved);

		View layout = inflater.inflate(R.layout.ug_layout_tips_dialog, container, false);
		return layout;
	}

	public static void showDialog(Activity activity, String strTitle, String strDec, ResultCallBack leftCallback,
								  ResultCallBack rightCallback, String leftBtnTxt, String rightBtnTxt, int rightbtncolor)
	{
		CommonTipsDialog tipsDialog = new CommonTipsDialog(activity, strTitle, strDec, leftCallback, rightCallback,
				leftBtnTxt, rightBtnTxt, rightbtncolor);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		tipsDialog.show(ft, "CommonTipsDialog");
	}


	public static void showDialog(Activity activity, String strTitle, String strDec, ResultCallBack leftCallback,
	                              ResultCallBack rightCallback, String leftBtnTxt, String rightBtnTxt)
	{
		CommonTipsDialog tipsDialog = new CommonTipsDialog(activity, strTitle, strDec, leftCallback, rightCallback,
				leftBtnTxt, rightBtnTxt);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		tipsDialog.show(ft, "CommonTipsDialog");
	}


	/**
	 * Unlike the other two overloads, this one catches any exception from show(). On failure it
	 * only logs under "UGSDK", and no dialog appears.
	 */
	public static void showDialog(Activity activity, String strTitle, String strDec, ResultCallBack leftCallback,
	                              String leftBtnTxt)
	{
		CommonTipsDialog tipsDialog = new CommonTipsDialog(activity, strTitle, strDec, leftCallback, leftBtnTxt);
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		try
		{
			tipsDialog.show(ft, "CommonTipsDialog");
		} catch (Exception e)
		{
			Log.d("UGSDK", "open tip dialogFragment failed.");
		}
	}


	@Override
	protected void initView(View parent)
	{
		Button uLeftBtn = parent.findViewById(R.id.ug_tips_cancel);
		uLeftBtn.setOnClickListener(v -> OnclickLeft());
		if (null == _leftCallback)
		{
			uLeftBtn.setVisibility(View.GONE);
		}
		// The text is set even when the button is hidden, so an empty or null label only matters
		// for a visible button.
		uLeftBtn.setText(_leftBtnTxt);

		Button uRightBtn = parent.findViewById(R.id.ug_tips_ok);
		uRightBtn.setOnClickListener(v -> OnclickRight());
		if (null == _rightCallback)
		{
			uRightBtn.setVisibility(View.GONE);
		}

		if(_rightbtncolor==1)
		{
			// The drawable is looked up by its string name through ResourceUtils, not by a
			// generated R id.
			uRightBtn.setBackground(ResourceUtils.getDrawable(_context,"R.drawable.ug_btn_huise"));
		}
		uRightBtn.setText(_rightBtnTxt);

		TextView uTitleTxt = parent.findViewById(R.id.ug_tips_title);
		uTitleTxt.setText(_strTitle);

		TextView uDescriptText = parent.findViewById(R.id.ug_tips_desc);
		// The scrolling movement method lets a description longer than the view scroll inside the
		// TextView instead of being clipped.
		uDescriptText.setMovementMethod(ScrollingMovementMethod.getInstance());
		uDescriptText.setText(_strDec);

		//添加按钮间分割线
		LinearLayout linearLayout = (LinearLayout) parent.findViewById(R.id.linearlayout_button);
		// No colour is set on this drawable, so it draws nothing and acts as a 40 by 1 pixel
		// spacer. SHOW_DIVIDER_MIDDLE places it between the buttons, not at the ends.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setSize(40, 1);
		linearLayout.setDividerDrawable(drawable);
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
	}

	/**
	 * The callback runs before dismiss, so it still sees the dialog attached. This method relies
	 * on _leftCallback being non-null, which the hidden-button rule in initView ensures for
	 * clicks.
	 */
	public void OnclickLeft()
	{
		_leftCallback.clickcallback();
		this.dismiss();
	}

	public void OnclickRight()
	{
		_rightCallback.clickcallback();
		this.dismiss();
	}

	/**
	 * Runs the left callback if one is set, otherwise the right one, then dismisses. When both are
	 * null it only dismisses.
	 */
	public void googlereCommendation()
	{
		if (null != _leftCallback)
		{
			_leftCallback.clickcallback();
		}
		else if (null != _rightCallback)
		{
			_rightCallback.clickcallback();
		}

		this.dismiss();
	}



	/**
	 * The left button gets the ug_10014 string and the right button gets ug_10013. The two
	 * callbacks are passed straight through.
	 */
	public static void ShowUnbindTips(Activity activity, ResultCallBack leftCallback, ResultCallBack rightCallback)
	{
		String title = ResourceUtils.getString(activity, "R.string.ug_110002");
		String tip = ResourceUtils.getString(activity, "R.string.ug_110003");
		String leftStr = ResourceUtils.getString(activity,  "R.string.ug_10014");
		String rightStr = ResourceUtils.getString(activity,  "R.string.ug_10013");
		showDialog(activity, title, tip, leftCallback, rightCallback, leftStr, rightStr);
	}

	public static void ShowChangeAccountTips(Activity activity, ResultCallBack leftCallback,
	                                         ResultCallBack rightCallback)
	{
		String strTitle = ResourceUtils.getString(activity, "R.string.ug_110004");
		String strDec = ResourceUtils.getString(activity, "R.string.ug_110005");
		String btnLoginTxt = ResourceUtils.getString(activity,  "R.string.ug_10006");
		String btnExitTxt = ResourceUtils.getString(activity,  "R.string.ug_11013");
		// The labels are crossed relative to their names: the left button shows ug_11013 and the
		// right shows ug_10006.
		showDialog(activity, strTitle, strDec, leftCallback, rightCallback, btnExitTxt, btnLoginTxt);
	}
}
