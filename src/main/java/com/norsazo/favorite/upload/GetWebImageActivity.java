package com.norsazo.favorite.upload;

import com.norsazo.favorite.base.BaseActivity;

/**
 * (shell: filled by a later step)
 */
public class GetWebImageActivity extends BaseActivity {
}
