package com.norsazo.favorite.detail;

import com.norsazo.favorite.base.BaseActivity;

/**
 * (shell: filled by a later step)
 */
public class PinDetailActivity extends BaseActivity {
}
