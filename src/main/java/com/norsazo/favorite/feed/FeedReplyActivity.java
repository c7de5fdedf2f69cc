package com.norsazo.favorite.feed;

import com.norsazo.favorite.base.BaseActivity;

/**
 * (shell: filled by a later step)
 */
public class FeedReplyActivity extends BaseActivity {
}
