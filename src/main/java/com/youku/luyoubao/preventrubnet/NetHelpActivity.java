/*
 * A screen that adds nothing to WindowActivity.
 */
package com.youku.luyoubao.preventrubnet;

import com.youku.luyoubao.base.WindowActivity;

public class NetHelpActivity extends WindowActivity {

}
