// Stand-in for the Baidu face SDK's ui.BaseActivity (not served by any registry here): the plain
// Activity its screens extend.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
