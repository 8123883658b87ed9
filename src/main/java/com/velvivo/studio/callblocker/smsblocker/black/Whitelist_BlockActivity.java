package com.velvivo.studio.callblocker.smsblocker.black;

/**
 * Shows the stored white list and opens the contact screen that adds to it.
 */
public class Whitelist_BlockActivity extends Blacklist_BlockActivity {
    {
        list = "WhiteList";
        contactActivity = Whitelist_ContactActivity.class;
    }
}
