package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the screen-scaling library's base activity, which no package registry serves. The
 * screens only extend it, so it is the real AppCompatActivity and nothing more: layouts keep the
 * sizes they are written in.
 */
public class AutoLayoutActivity extends AppCompatActivity {
}
