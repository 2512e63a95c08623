package com.mirotec.client.ui.object;

/**
 * Adds no members to TextVoicePictureItem; it differs from it only by type.
 */
public class NotifyDetailsContentItem extends TextVoicePictureItem{
}
