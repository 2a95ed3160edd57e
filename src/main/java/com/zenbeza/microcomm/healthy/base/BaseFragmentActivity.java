package com.zenbeza.microcomm.healthy.base;

/**
 * Base of the screens that host support fragments; BaseActivity is already a support FragmentActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
