/*
 * Central login dispatcher. It keeps a map from login type to ILoginComponent, filled by init,
 * plus a separate LmdLogin object for type 7. Starting any login records a timestamp, marks a
 * login in progress, remembers the type and stores the caller's listener. The result then arrives
 * through onLoginSuccess or onLoginFailed. init must run first, since the map and LmdLogin are
 * empty until then. Only one listener is held, so starting a new login replaces the listener of
 * one still running.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.Lmd.LmdLogin;
import com.ug.sdk.service.login.defaulted.DefaultLogin;
import com.ug.sdk.service.login.facebook.FacebookLogin;
import com.ug.sdk.service.login.google.GoogleLogin;
import com.ug.sdk.service.login.token.TokenLogin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 登录相关逻辑总模块。各个平台的登录类型为相应的模块提供登录服务。
 * 用户在调用UGLoginManager的login方法后，等待ILoginResultListener 登录成功或失败后的回调。
 *
 *  各个登录模块在完成登录后，调用UGLoginManager的onLoginSuccess和onLoginFailed方法。
 */
public class UGLoginManager {

    /**
     * Set at each login start and cleared after the first result, so a later or duplicate result
     * finds null and is dropped.
     */
    private ILoginResultListener loginResultListener;

    //上次登录的时间戳。
    private long lastTimeStamp = 0;

    private static UGLoginManager instance ;

    private UGLoginManager(){
    }

    public static UGLoginManager getInstance(){
        if(instance == null) {
            instance = new UGLoginManager();
        }
        return instance;
    }

    //具体的登录组件。负责各自的登录处理逻辑。
    private Map<Integer , ILoginComponent> loginComponents = new ConcurrentHashMap<Integer, ILoginComponent>();

    /**
     * A second registration for the same type replaces the earlier component.
     */
    public synchronized void registerLoginComponent(int loginType, ILoginComponent component){
        if(loginComponents.containsKey(loginType)){
            loginComponents.remove(loginType);
        }
        loginComponents.put(loginType , component);
    }

    public void init(Context context){
        // These keys are the login types callers pass to login. Type 7 is not in the map; it is
        // served only by the Lmd methods below.
        registerLoginComponent(-1 , new DefaultLogin());
        registerLoginComponent(3 , new GoogleLogin());
        registerLoginComponent(4 , new FacebookLogin());
        registerLoginComponent(8 , new TokenLogin());

        _lmdLogin = new LmdLogin();
    }

    //当前登录的type。
    private volatile int currLoginType;
    //是否登录中
    private volatile boolean isLogin ;

    public void login(Activity activity, int logintype , ILoginResultListener loginResultListener){
        // An unknown type fails immediately with code -1 and leaves the stored listener and login
        // state untouched. A null listener is tolerated here.
        if(!loginComponents.containsKey(logintype)){
            Log.e("UGSDK","login failed. login type not exists:" + logintype);
            if(loginResultListener != null)
                loginResultListener.onLoginFailed(-1 , "curr login type not support." + logintype);
            return ;
        }

        lastTimeStamp = System.currentTimeMillis();

        isLogin = true ;
        currLoginType = logintype;
        this.loginResultListener = loginResultListener;
        // The state above must be set before this call, because a component can report
        // synchronously from inside login. FacebookLogin does this when its init fails.
        loginComponents.get(logintype).login(activity);
    }

    public void logout(Activity activity){
        // Logout is not supported: this only writes an error log and touches neither the
        // components nor the listener.
        Log.e("FHY_E","不能登出，只能切换账号");
    }


    //lmd登录
    private LmdLogin _lmdLogin ;

    /**
     * Each Lmd entry point repeats the login bookkeeping with the fixed type 7 and then hands off
     * to LmdLogin, which reports back under the same type.
     */
    public void LmdLoginWithPhonePWD(Activity activity, String phone, String password, String hdn, ILoginResultListener loginResultListener){
        lastTimeStamp = System.currentTimeMillis();

        isLogin = true ;
        currLoginType = 7;
        this.loginResultListener = loginResultListener;
        _lmdLogin.LmdLoginWithPhonePWD(activity , phone , password , hdn);
    }
    public void LmdLoginWithPhoneVer(Activity activity, String phone, String code, String hdn, ILoginResultListener loginResultListener){
        lastTimeStamp = System.currentTimeMillis();

        isLogin = true ;
        currLoginType = 7;
        this.loginResultListener = loginResultListener;
        _lmdLogin.LmdLoginWithPhoneVer(activity , phone , code , hdn);
    }
    public void LmdLoginWithEmailPWD(Activity activity, String email, String password, ILoginResultListener loginResultListener){
        lastTimeStamp = System.currentTimeMillis();

        isLogin = true ;
        currLoginType = 7;
        this.loginResultListener = loginResultListener;
        _lmdLogin.LmdLoginWithEmailPWD(activity , email , password);
    }
    public void LmdLoginWithEmailVer(Activity activity, String email, String code, ILoginResultListener loginResultListener){
        lastTimeStamp = System.currentTimeMillis();

        isLogin = true ;
        currLoginType = 7;
        this.loginResultListener = loginResultListener;
        _lmdLogin.LmdLoginWithEmailVer(activity , email , code);
    }

    /**
     * Because the listener is cleared after one call, when two results arrive for the same login
     * only the first reaches the caller.
     */
    public void onLoginSuccess(int loginType , final UGUser user){
        //不判断是不是当前登录的login type
        if(loginResultListener != null){
            loginResultListener.onLoginSuccess(user);
        }
        loginResultListener = null ;
        isLogin = false;
    }

    public void onLoginFailed(int loginType , final int errCode , final String errMsg ){
        if(loginResultListener != null){
            loginResultListener.onLoginFailed(errCode , errMsg);
        }
        loginResultListener = null ;
        isLogin = false ;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // GoogleLogin.RC_SIGN_IN goes to the component under key 3. Every other request code goes
        // to key 4, where FacebookLogin passes it to its CallbackManager. This assumes init has
        // registered both keys.
        if( requestCode == GoogleLogin.RC_SIGN_IN) {
            loginComponents.get(3).onActivityResult(requestCode, resultCode, data);
        }
        else {
            loginComponents.get(4).onActivityResult(requestCode, resultCode, data);
        }
    }
}
