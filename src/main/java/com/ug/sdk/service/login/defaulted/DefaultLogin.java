package com.ug.sdk.service.login.defaulted;

import com.ug.sdk.service.login.visitor.VisitorLogin;

/**
 * The default login (type -1) is the visitor login.
 */
public class DefaultLogin extends VisitorLogin {
}
