/*
 * Derives UI scale factors from the default display's pixel size, density and the user's font
 * scale, reports orientation, and sets system UI flags to hide the system bars and draw into
 * display cutouts. Each size helper queries the WindowManager again, so one getSize call performs
 * several display lookups. Scale factors are the ratio of a screen side in pixels to a fixed
 * reference length. systemVisbleChange installs a listener that reapplies hideBottomUIMenu on
 * every system UI visibility change.
 */
package com.ug.sdk.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 *
 * @Description: 屏幕相关工具类
 */
public class ScreenUtil {
    /**
     * 获取屏幕的宽度和高度
     * @param context
     * @return
     */
    public static DisplayMetrics getScreenSize(Context context) {
        // getMetrics fills dm in place with the default display's current metrics.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    private static float getScreenWidth(Context context) {
        // The int pixel count is widened to float, so the divisions in getSize keep their
        // fractional part.
        return getScreenSize(context).widthPixels;
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    private static float getScreenHeight(Context context) {
        return getScreenSize(context).heightPixels;
    }

    /**
     * 按比例缩放尺寸
     * @param context
     * @return
     */
    public static float getSize(Context context) {
        float width = 0;
        // The shorter side is used: landscape divides the height by 361 and portrait the width by
        // 385, e.g. a 1080x2340 portrait screen gives 1080/385 ≈ 2.805. A square screen takes the
        // portrait branch.
        if (getScreenWidth(context) > getScreenHeight(context)) {
            width = getScreenHeight(context) / 361;
        }else {
            width = getScreenWidth(context) / 385;
        }
        return width;
    }

    public static float getWidth(Context context) {
        return getScreenWidth(context);
    }
    public static float getHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * 按比例缩放尺寸
     * @param context
     * @return
     */
    public static float getSize(Context context, boolean flag) {
        float width = 0;
        if (getScreenWidth(context) > getScreenHeight(context))
        {
            // Screens wider than 16:9 scale by height, e.g. 2340x1080 gives 1080/360 = 3.0;
            // narrower ones scale by width, e.g. 1280x800 (ratio 1.6) gives 1280/640 = 2.0.
            if (getScreenWidth(context) / getScreenHeight(context) > 16.0 / 9.0){
                width = getScreenHeight(context) /360;
            }else {
                width = getScreenWidth(context) /640;
            }
        } else {
            // Portrait always scales by width, e.g. 1080 px gives 3.0.
            width = getScreenWidth(context) /360;
        }
        return width;
    }

    /**
     * 获取当前dpi
     */
    public static float getDeviceDensity(Context context){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        Log.e("TAG", "metrics.density:" + metrics.density);
        return metrics.density;
    }

    /**
     * 获取字体缩放大小
     * @param context
     * @return
     */
    public static float getFontSize(Context context){
        float fontScale = context.getResources().getConfiguration().fontScale;           //获取字体缩放比例
        // A larger system font scale or density lowers the result, e.g. density 3.0, fontScale 1.0
        // and a 1080x2340 portrait screen give 3/3/1*2.805 ≈ 2.805, while fontScale 1.3 gives
        // about 2.158.
        return 3.0f / getDeviceDensity(context) / fontScale * getSize(context);
    }

    /**
     * 是否是竖屏
     * @param context
     * @return
     */
    public static boolean isVertical(Context context) {
        System.out.println("width："+getWidth(context)+" ,hight："+getHeight(context));
       // Equal width and height count as not vertical.
       return getWidth(context) < getHeight(context) ? true : false;
    }


    /**
     * 系统栏的显示时会触发此监听器
     * @param vi
     * 系统栏的显示是指当用户从屏幕边缘（例如上滑），一个透明的系统栏可能会出现时；
     */
    public static void systemVisbleChange(final View vi) {
        // Fires on any visibility change, including the bars reappearing after a swipe from the
        // edge, and hides them again each time.
        vi.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int vis) {
                hideBottomUIMenu(vi);
            }
        });
    }


    /**
     * 隐藏有关系统的操作
     */
    public static void hideBottomUIMenu(View vi) {
        // API 12 to 18 only gets the plain hide flags; API 11 and below is left unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            vi.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            vi.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 设置全屏沉浸式
     * @param vi
     */
    public static void fullScreenImmersive(View vi) {
        // Below KitKat the view is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            vi.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // 刘海屏刘海适配
    @TargetApi(Build.VERSION_CODES.P)
    public static void adjustFullScreen(Window window) {
        // A null window returns without changing anything.
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams l = window.getAttributes();
            // 允许内容显示在刘海区域
            l.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The edited attributes take effect only when they are passed back through
            // setAttributes.
            window.setAttributes(l);
            View decorView = window.getDecorView();
            // 内容全屏显示（刘海屏部分默认是留黑的）
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    // 当前是否为横屏
    public static  boolean getCurOriLand(Context context)
    {
        // The value starts as true, so undefined orientations and a failing resource lookup are
        // both reported as landscape.
        boolean result = true;
        try {
            int orientation = context.getResources().getConfiguration().orientation;
            if(orientation  == Configuration.ORIENTATION_LANDSCAPE)
                result = true;
            else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                result = false;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
