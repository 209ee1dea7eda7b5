/*
 * Declares an activity that adds nothing of its own and inherits BaseActivity's behaviour
 * unchanged.
 */
package com.tordarex.muyi.ad;

import com.tordarex.muyi.base.BaseActivity;

public class AdActivity extends BaseActivity {
}
