/*
 * Checks shared UI helpers one rule per test, each under Robolectric with a plain Application:
 * pinyin labels and contact order, the two-wheel BottomDialog's results, emoticon tags becoming
 * image spans, version, badge and phone-number checks, the ListDialog choice, the corners of
 * RoundedImageView, CustomerProgressDialog's result on a failed sync, and per-view zoom limits. No
 * test depends on another; dialogs are started or shown on a bare host activity.
 */
package com.mirotec.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ListView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.chat.ExpressionUtils;
import com.mirotec.client.framework.util.ContactComparator;
import com.mirotec.client.framework.util.PinyinHelper;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.widget.BottomDialog;
import com.mirotec.client.ui.widget.ItemInfo;
import com.mirotec.client.ui.widget.ListDialog;
import com.mirotec.client.ui.widget.RoundedImageView;
import com.mirotec.client.ui.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** The shared UI rules: the pinyin index of contact lists, the wheel dialog's choice, chat emoticons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiRulesTest {

    /** Contact lists: each name is filed under its pinyin letter ("#" for the rest) and ContactComparator orders them. */
    @Test
    public void pinyinIndexedListSorts() {
        // Each name gets its pinyin initial in upper case; anything that is not one letter A–Z
        // becomes "#", so "123" is filed under "#".
        List<ItemInfo> items = new ArrayList<ItemInfo>();
        for (String name : new String[]{"张伟", "李娜", "王芳", "Anna", "陈静", "123"}) {
            ItemInfo item = new ItemInfo();
            item.setTitle(name);
            String label = PinyinHelper.getInitial(name).toUpperCase(Locale.ENGLISH);
            item.setLabel(label.matches("[A-Z]") ? label : "#");
            items.add(item);
        }
        Collections.sort(items, new ContactComparator());
        List<String> labels = new ArrayList<String>();
        for (ItemInfo i : items)
            labels.add(i.getLabel());
        // The comparator puts letters in order and "#" after them all.
        assertEquals(Arrays.asList("A", "C", "L", "W", "Z", "#"), labels);
        assertEquals("zhangwei", PinyinHelper.charToPinyin("张伟"));
        assertEquals("Z", PinyinHelper.formatPinyin(PinyinHelper.getPinyin("张")));
        // getSortIndex gives "Z" 26 and "#" 0, while the comparator still puts "#" last.
        assertEquals(26, PinyinHelper.getSortIndex(PinyinHelper.toPinyin("张")));
        assertEquals(0, PinyinHelper.getSortIndex("#"));
    }

    /** The two-wheel choice dialog: the second wheel follows the first, confirm returns both indices, cancel returns nothing. */
    @Test
    public void wheelDialogReturnsChoice() {
        // The second wheel's options are keyed by the first wheel's index: two options for index
        // 0, three for index 1.
        HashMap<Integer, ArrayList<String>> second = new HashMap<Integer, ArrayList<String>>();
        second.put(0, new ArrayList<String>(Arrays.asList("1A", "1B")));
        second.put(1, new ArrayList<String>(Arrays.asList("2A", "2B", "2C")));
        Activity host = Robolectric.setupActivity(Activity.class);
        BottomDialog.launchWithSecond(host, 7, new ArrayList<String>(Arrays.asList("Grade 1", "Grade 2")), 0, second, 1);
        // Robolectric only records the start, so the dialog is built from the recorded intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        BottomDialog dialog = Robolectric.buildActivity(BottomDialog.class, started).setup().get();

        WheelView first = (WheelView) dialog.findViewById(R.id.wheel_first);
        WheelView secondWheel = (WheelView) dialog.findViewById(R.id.wheel_second);
        assertEquals(View.VISIBLE, secondWheel.getVisibility());
        // The second wheel opens at the initial index passed to launchWithSecond, 1.
        assertEquals(1, secondWheel.getCurrentItem());
        // Moving the first wheel to 1 swaps in the three options of key 1 and resets the second
        // wheel to 0.
        first.setCurrentItem(1);
        assertEquals(3, secondWheel.getViewAdapter().getItemsCount());
        assertEquals(0, secondWheel.getCurrentItem());
        secondWheel.setCurrentItem(2);
        dialog.findViewById(R.id.wheel_dialog_confirm).performClick();

        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(1, shadow.getResultIntent().getIntExtra("value", -1));
        // Confirm returns the first wheel's index in "value" and the second's in "value_second".
        assertEquals(2, shadow.getResultIntent().getIntExtra("value_second", -1));

        // A fresh instance from the same intent, so cancel is checked on a dialog that has not
        // confirmed.
        BottomDialog cancelled = Robolectric.buildActivity(BottomDialog.class, started).setup().get();
        cancelled.findViewById(R.id.wheel_dialog_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    /** Chat emoticons travel as text tags and are shown as their pictures. */
    @Test
    public void emoticonTagsBecomePictures() {
        // The first emoticon's resource id is mapped to its text tag and back again.
        int smile = ExpressionUtils.expressionIds.get(0);
        String tag = ExpressionUtils.getExpressionText(smile).toString();
        assertEquals(smile, ExpressionUtils.getExpressionResId(tag));
        // A tag that names no emoticon maps to 0.
        assertEquals(0, ExpressionUtils.getExpressionResId("[nothing]"));
        Spannable text = ExpressionUtils.buildExpressionText(RuntimeEnvironment.getApplication(), "hi" + tag + "[x]");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // "hi" is 2 chars, so the picture span covers 2 up to 2 plus the tag's length; the unknown
        // "[x]" stays plain text, so there is one span.
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(2 + tag.length(), text.getSpanEnd(spans[0]));
    }

    /** Update checks compare versions number by number; badges show when a watched key has a positive count. */
    @Test
    public void versionAndBadgeRules() {
        // Parts are compared as numbers: 10 > 9, so "2.10" is newer even though it sorts first as
        // text.
        assertTrue(CommonUtils.isVersionNewer("2.10", "2.9"));
        assertFalse(CommonUtils.isVersionNewer("2.9", "2.10"));
        assertFalse(CommonUtils.isVersionNewer("2.3", "2.3"));
        // With equal leading parts, an extra part makes the longer version newer; equal versions
        // are not newer.
        assertTrue(CommonUtils.isVersionNewer("2.3.1", "2.3"));
        SparseIntArray counts = new SparseIntArray();
        counts.put(4, 0);
        counts.put(9, 3);
        // Key 4 has count 0 and key 5 has no entry, so nothing is positive; adding key 9 (count 3)
        // makes it true.
        assertFalse(CommonUtils.hasAnyPositive(counts, new HashSet<Integer>(Arrays.asList(4, 5))));
        assertTrue(CommonUtils.hasAnyPositive(counts, new HashSet<Integer>(Arrays.asList(4, 9))));
        assertTrue(CommonUtils.isPhoneNumberValid("13800138000"));
        // Eleven digits pass, ten fail.
        assertFalse(CommonUtils.isPhoneNumberValid("1380013800"));
    }

    /** A list menu (the class zone's ListDialog) opens over the screen and hands back the row chosen, then closes. */
    @Test
    public void listDialogReturnsChoice() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // An array, so the anonymous listener can write the chosen row back.
        final int[] chosen = {-1};
        ListDialog dialog = new ListDialog(host, 0);
        dialog.setTitle("Publish");
        dialog.setItems(new ArrayList<String>(Arrays.asList("Text", "Pictures", "Voice")));
        dialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                chosen[0] = position;
            }
        });
        dialog.show(host);
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.getContentView().findViewById(R.id.dialog_custom_list);
        assertEquals(3, list.getAdapter().getCount());
        // A click on row 2 ("Voice") must reach the listener with 2 and close the dialog.
        list.performItemClick(null, 2, 2);
        assertEquals(2, chosen[0]);
        assertFalse(dialog.isShowing());
    }

    /** A rounded picture keeps its middle and leaves its corners clear. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedImageDraws() {
        // Native graphics mode gives real pixels to read back after draw.
        RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        view.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        // With radius 30 the corner arcs centre at (30,30); (1,1) is about 41 px from it, outside
        // the arc, so it must be clear, while (50,1) lies on the straight top edge.
        view.setCornerRadius(30, 30, 30, 30);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(Color.RED, out.getPixel(50, 1));
        assertEquals(0, Color.alpha(out.getPixel(1, 1)));
        assertEquals(0, Color.alpha(out.getPixel(98, 98)));
    }

    /** The progress dialog closes on a failed sync without reporting success or announcing a change. */
    @Test
    public void progressDialogReportsAFailedSyncAsCancelled() {
        com.mirotec.client.ui.widget.CustomerProgressDialog dialog = Robolectric.buildActivity(
                com.mirotec.client.ui.widget.CustomerProgressDialog.class, new Intent().putExtra("command", -1)).setup().get();
        // After this result the dialog must finish with RESULT_CANCELED and send no
        // association-changed broadcast.
        dialog.onRelatedInfoResult(1008);   // network failure
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            assertFalse("com.edugate.client.action.association.changed".equals(sent.getAction()));
    }

    /** Each zoomable picture keeps the zoom limits fitted to its own image. */
    @Test
    public void eachZoomableViewKeepsItsOwnZoomLimits() throws Exception {
        // Two views in one test, so a zoom limit shared between instances would show as equal
        // values.
        com.mirotec.client.ui.widget.ZoomableImageView[] views = new com.mirotec.client.ui.widget.ZoomableImageView[2];
        int[] imageWidths = {500, 1000};
        for (int i = 0; i < 2; i++) {
            views[i] = new com.mirotec.client.ui.widget.ZoomableImageView(RuntimeEnvironment.getApplication());
            views[i].setImageBitmap(Bitmap.createBitmap(imageWidths[i], imageWidths[i], Bitmap.Config.ARGB_8888));
            views[i].measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            views[i].layout(0, 0, 1000, 1000);
            // The private flag is set by reflection so that onGlobalLayout computes the limits
            // without a fetched picture.
            java.lang.reflect.Field loaded = com.mirotec.client.ui.widget.ZoomableImageView.class.getDeclaredField("imageLoaded");
            loaded.setAccessible(true);
            loaded.setBoolean(views[i], true);   // as when its picture has been fetched
            views[i].onGlobalLayout();
        }
        assertEquals(8f, views[0].maxScale, 0.01f);   // fits at 2, zooms to 4 times that
        // The 1000-px image fits the 1000-px view at 1, so its limit is 4; the 500-px image fits
        // at 2, giving 8.
        assertEquals(4f, views[1].maxScale, 0.01f);
    }
}
