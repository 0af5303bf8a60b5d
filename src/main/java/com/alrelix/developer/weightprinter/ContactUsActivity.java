package com.alrelix.developer.weightprinter;

/**
 * One screen of contact text, laid out as the help screen.
 */
public class ContactUsActivity extends HelpActivity {
    public ContactUsActivity() {
        titleId = R.string.contact_us;
        textId = R.string.contact_us_text;
    }
}
