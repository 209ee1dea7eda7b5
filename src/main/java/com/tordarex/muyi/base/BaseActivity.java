/*
 * Base activity for AdActivity and GuideActivity, built on the Fragmentation library's
 * SupportActivity; its onCreate only calls the superclass.
 */
package com.tordarex.muyi.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }




}
