package com.mirotec.client.ui.object;

/**
 * Base of the notice detail item; its users read no member of it.
 */
public class TextVoicePictureItem {
}
