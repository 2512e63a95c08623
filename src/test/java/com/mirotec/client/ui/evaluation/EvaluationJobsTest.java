/*
 * Drives the evaluation screens through Robolectric against the backend from Backend.start(): the
 * learning analysis, rankings, chapter tests and their results. It also checks the marking rules
 * of the question pages and the results grid on screens built directly. The flow tests sign a
 * parent in, open EvaluationActivity for a child and class, and follow each started activity in
 * turn, waiting on shown text for up to 15 seconds. The rule tests share the EvaluationDataHolder
 * singleton. Its title picks review or answering mode, and its items list receives the answers a
 * page saves, so the tests that read it clear and refill it first.
 */
package com.mirotec.client.ui.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.StartApp;
import com.mirotec.client.family.R;
import com.alibaba.fastjson.JSON;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.object.QuestionsInfo;
import com.mirotec.client.ui.evaluation.ui.AssignmentActivity;
import com.mirotec.client.ui.evaluation.ui.EvaluationActivity;
import com.mirotec.client.ui.evaluation.ui.FillBlankFragment;
import com.mirotec.client.ui.evaluation.ui.RadioChoiceFragment;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Backend;

/** Jobs E1 to E4 (learning analysis, rankings, chapter test, results and retry) against the replacement backend. */
@RunWith(StartApp.Runner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EvaluationJobsTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so every screen's requests reach a running backend.
        Backend.start();
    }

    /** Signs the parent in and opens the evaluation page the app box opens for the class, the child set as home sets it. */
    static Activity evaluation(String mobile, int child, int classId) throws Exception {
        StartApp.signedIn(mobile, "123456");
        Activity launcher = StartApp.launcher(null);
        EdugateApplication.setActionTargetValue(null, child);   // the child home picks first (no broadcast: no screen of it is open)
        // The launcher is the intent's context, so the evaluation screen starts the way it would
        // from within the app.
        Activity a = StartApp.launch(new Intent(launcher, EvaluationActivity.class).putExtra("class_id", classId));
        while (shadowOf(a).getNextStartedActivity() != null) ;   // the launcher's start of home: not followed here
        return a;
    }

    static boolean shows(final Activity a, final String text) throws Exception {
        // Polls the screen's texts for up to 15 seconds.
        return StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return StartApp.texts(a).contains(text); }
        }, 15000);
    }

    @Test
    public void e1AnalysisShowsTheSeededChildsAverage() throws Exception {
        final Activity a = evaluation("13900000202", 301, 11);   // Wang Qiang, child 301 in class 11 (seeded result)
        // Matches a positive whole number without a leading zero inside full-width parentheses, so
        // an average of 0 does not match.
        final Pattern average = Pattern.compile("（[1-9][0-9]*）");
        assertTrue(StartApp.texts(a), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return average.matcher(StartApp.texts(a)).find(); }
        }, 15000));
        a.findViewById(R.id.layout_readme).performClick();   // 说明
        Activity readMe = next(a);
        // The read-me WebView is the first child of its container; its last loaded URL carries the
        // child id.
        String url = shadowOf((WebView) ((ViewGroup) readMe.findViewById(R.id.readMeWebView)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.contains("uid=301"));
        // Fetches the page from the backend to check what it shows, since Robolectric's WebView
        // does not render it.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {   // what the page shows
            assertTrue(url, page.next().contains("Wang Xiaoming: average "));
        }
    }

    @Test
    public void e2RankingsShowTopThreeAndListForTheChosenFilters() throws Exception {
        Activity a = evaluation("13900000202", 301, 11);
        a.findViewById(R.id.action_bar_button_right_container).performClick();   // "排名"
        Activity rank = StartApp.follow(a);
        assertTrue(StartApp.texts(rank), shows(rank, "共2人"));   // class 11: 301 and 302
        assertEquals("Liu Tiantian", ((TextView) rank.findViewById(R.id.sort_text21)).getText().toString());   // first, in the middle seat
        assertEquals("Wang Xiaoming", ((TextView) rank.findViewById(R.id.sort_text11)).getText().toString());
        assertEquals("暂无", ((TextView) rank.findViewById(R.id.sort_text31)).getText().toString());
        assertEquals(2, ((ListView) rank.findViewById(R.id.reank_plist_view)).getCount());
        ViewGroup menu = (ViewGroup) rank.findViewById(R.id.rankDropDownMenu);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(2).performClick();   // the rank-type tab
        ListView types = (ListView) ((ViewGroup) ((ViewGroup) menu.getChildAt(1)).getChildAt(2)).getChildAt(2);
        types.performItemClick(null, 2, 2);   // "平台排名": every student
        assertTrue(StartApp.texts(rank), shows(rank, "共4人"));
        assertEquals(4, ((ListView) rank.findViewById(R.id.reank_plist_view)).getCount());
        assertEquals("Liu Tiantian", ((TextView) rank.findViewById(R.id.sort_text21)).getText().toString());
        assertEquals("Wang Xiaohong", ((TextView) rank.findViewById(R.id.sort_text11)).getText().toString());   // 303 of class 12, second
    }

    /** The view of that id once the screen shows it. */
    static View view(final Activity a, final int id) throws Exception {
        // If the view never appears, the test fails with the screen's texts as the message.
        assertTrue(StartApp.texts(a), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return a.findViewById(id) != null; }
        }, 15000));
        return a.findViewById(id);
    }

    /** The chapter tile of that name among the chapter grids of the open tabs, tapped. */
    static void tapChapter(final Activity a, final String name) throws Exception {
        // The one-element array lets the anonymous Callable hand back the grid it found.
        final GridView[] grid = new GridView[1];
        assertTrue(StartApp.texts(a), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return (grid[0] = chapterGrid(a.getWindow().getDecorView(), name)) != null; }
        }, 15000));
        // Taps the first tile, the one whose name matched.
        grid[0].performItemClick(null, 0, 0);
    }

    static GridView chapterGrid(View v, String name) {
        // Searches depth-first from the decor view and only compares a grid's first item, so a
        // chapter at a later position in its grid is not found.
        if (v.getId() == R.id.china_gview && ((GridView) v).getCount() > 0
                && name.equals(((Map<?, ?>) ((GridView) v).getAdapter().getItem(0)).get("chapter_name"))) return (GridView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = chapterGrid(((ViewGroup) v).getChildAt(i), name);
            if (g != null) return g;
        }
        return null;
    }

    /** The activity the given one starts next (waited for), started. */
    static Activity next(final Activity from) throws Exception {
        // peek leaves the intent queued so StartApp.follow can use it.
        assertTrue(StartApp.texts(from), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(from).peekNextStartedActivity() != null; }
        }, 15000));
        return StartApp.follow(from);
    }

    /** Page i of an answer sheet, paged to once the pages are made, when its question is bound (its number shows).
     *  Page 0 is bound half a second after the sheet opens, made or not by then: paging back to it binds it again. */
    static View page(final FragmentActivity sheet, final int i) throws Exception {
        // Page 2 holds the fill-in question, whose number view has its own id; pages 0 and 1 use
        // the choice layout.
        final int number = i == 2 ? R.id.pank_title_num1 : R.id.title_num1;
        final Fragment[] f = new Fragment[1];
        assertTrue(StartApp.texts(sheet), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>,
                // so the page's fragment can be found before it is shown.
                f[0] = sheet.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.answer_views + ":" + i);
                return f[0] != null && f[0].getView() != null;
            }
        }, 15000));
        ((ViewPager) sheet.findViewById(R.id.answer_views)).setCurrentItem(i);
        assertTrue(StartApp.texts(sheet), StartApp.waitFor(new Callable<Boolean>() {
            // A non-empty question number means the page has been bound to its question.
            public Boolean call() { return ((TextView) f[0].getView().findViewById(number)).length() > 0; }
        }, 15000));
        return f[0].getView();
    }

    /** Which of the three numbers a result cell shows: "" not done, "1" right, "0" wrong. */
    static String mark(GridView grid, int i) {
        // Binds a fresh cell; text3 shown means right, otherwise text4 shown means wrong,
        // otherwise the question was not done.
        View cell = grid.getAdapter().getView(i, null, grid);
        return cell.findViewById(R.id.assignment_item_text3).getVisibility() == View.VISIBLE ? "1"
                : cell.findViewById(R.id.assignment_item_text4).getVisibility() == View.VISIBLE ? "0" : "";
    }

    @Test
    public void e3ChapterTestAnsweredIsMarkedAsTheBackendScoredIt() throws Exception {
        // Child 304 has not taken the test, so tapping the chapter opens an empty answer sheet.
        Activity a = evaluation("13900000204", 304, 12);   // Zhao Lei, child 304: no test taken yet
        a.findViewById(R.id.through).performClick();
        view(a, R.id.though_tab_2).performClick();   // Math
        tapChapter(a, "Multiplication");
        FragmentActivity sheet = (FragmentActivity) next(a);
        ((RadioButton) page(sheet, 1).findViewById(R.id.radio1)).performClick();   // 8 x 9 = A 63: wrong
        EditText blank = (EditText) page(sheet, 2).findViewById(R.id.pank_answer1);
        // Focus is given before typing, as a user's tap on the blank would.
        blank.requestFocus();
        blank.setText("4");   // a square has 4 sides: right
        ((RadioButton) page(sheet, 0).findViewById(R.id.radio2)).performClick();   // 6 x 7 = B 42: right
        sheet.findViewById(R.id.action_bar_button_right_container).performClick();   // 交卷
        Activity result = next(sheet);
        GridView grid = (GridView) result.findViewById(R.id.assignment_gview);
        // Three questions, marked right, wrong, right as the backend scored them.
        assertEquals(3, grid.getCount());
        assertEquals("1", mark(grid, 0));
        assertEquals("0", mark(grid, 1));
        assertEquals("1", mark(grid, 2));
    }

    @Test
    public void e4RetryOpensANewSheetAndAnUnansweredSubmitAsksFirst() throws Exception {
        Activity a = evaluation("13900000202", 301, 11);   // 301 took the Math test: B, A, 4 (seeded)
        a.findViewById(R.id.through).performClick();
        view(a, R.id.though_tab_2).performClick();
        tapChapter(a, "Multiplication");   // status 2: the results
        Activity result = next(a);
        GridView grid = (GridView) result.findViewById(R.id.assignment_gview);
        assertEquals("1", mark(grid, 0));
        assertEquals("0", mark(grid, 1));
        result.findViewById(R.id.assignment_again).performClick();   // 再做一次
        FragmentActivity sheet = (FragmentActivity) next(result);
        RadioGroup second = (RadioGroup) page(sheet, 1).findViewById(R.id.radio_item);
        // -1 is RadioGroup's value for no checked button.
        assertEquals(-1, second.getCheckedRadioButtonId());   // a new sheet: nothing picked
        ((RadioButton) second.findViewById(R.id.radio3)).performClick();   // only 8 x 9 answered: C 72, right
        sheet.findViewById(R.id.action_bar_button_right_container).performClick();   // 交卷
        // Submitting with unanswered questions raises this confirm dialog.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还有题未完成，确认交卷吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // 取消: nothing is sent
        // Idles 300 ms, so a send triggered by the cancel would have had time to start the result
        // screen.
        StartApp.idle(300);
        assertNull(shadowOf(sheet).peekNextStartedActivity());
        sheet.findViewById(R.id.action_bar_button_right_container).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // 确认
        grid = (GridView) next(sheet).findViewById(R.id.assignment_gview);
        // Only the second question was answered, and correctly; the other two show no mark.
        assertEquals("", mark(grid, 0));   // not done
        assertEquals("1", mark(grid, 1));
        assertEquals("", mark(grid, 2));
    }

    // ---- the answer rules

    /** A question template shown in review (or answering) on a screen of its own, bound to the given praxis group. */
    static View template(Fragment f, String title, String praxises) throws Exception {
        // The title sets the mode: answerQuery shows the page in review, while answerSheet lets it
        // be answered and saves into the holder's items.
        EvaluationDataHolder.getInstance().setTitle(title);
        // commitNow attaches the fragment synchronously, so its views exist when setData binds
        // them.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // fastjson accepts the loose JSON used here, with unquoted keys and single-quoted strings.
        PraxisesInfo info = JSON.parseObject(praxises, PraxisesInfo.class);
        if (f instanceof RadioChoiceFragment) ((RadioChoiceFragment) f).setData(info, 3, host, 0);
        else ((FillBlankFragment) f).setData(info, 3, host, 0);
        // The skill name showing is the sign that the data is bound.
        StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return StartApp.texts(host).contains("Skill"); }
        }, 15000);
        return f.getView();
    }

    static int icon(View page, int id) {
        ImageView v = (ImageView) page.findViewById(id);
        // Returns 0 for a hidden icon; otherwise it returns the drawable resource id the ImageView
        // was set from, read through its shadow.
        return v.getVisibility() != View.VISIBLE ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rOptionsAreMatchedByPositionAgainstCaretSeparatedAnswers() throws Exception {
        // The right answers A and C are written with spaces around the caret, the picked C and D
        // without, and both are matched to the options by position.
        View page = template(new RadioChoiceFragment(), "answerQuery", "{p_id:1,et_code:1,skill_name:'Skill',index:1,praxis:[{s_id:1,stem:'?',img_url:'',"
                + "answer:'A ^ C',useranswer:'C^D',option:[{tag:'W',name:'w'},{tag:'X',name:'x'},{tag:'Y',name:'y'},{tag:'Z',name:'z'}]}]}");
        assertEquals(R.drawable.icon_right, icon(page, R.id.radio1_img));   // right, not picked
        assertEquals(0, icon(page, R.id.radio2_img));
        assertEquals(R.drawable.icon_right, icon(page, R.id.radio3_img));   // right and picked
        assertEquals(R.drawable.icon_wrong, icon(page, R.id.radio4_img));   // picked, wrong
        assertEquals(R.id.radio4, ((RadioGroup) page.findViewById(R.id.radio_item)).getCheckedRadioButtonId());   // one check in a radio group
    }

    @Test
    public void rBlanksAreComparedExactlyAndJoinedWithCarets() throws Exception {
        // Blank 1 is 4 on both sides despite the spaces around the user's caret, while blank 2
        // compares Cat with cat.
        View page = template(new FillBlankFragment(), "answerQuery", "{p_id:2,et_code:3,skill_name:'Skill',index:1,praxis:[{s_id:3,stem:'?',img_url:'',"
                + "answer:'4^Cat',useranswer:'4 ^ cat',answerCount:2}]}");
        assertEquals(R.drawable.icon_right, icon(page, R.id.pank1_img));
        assertEquals(R.drawable.icon_wrong, icon(page, R.id.pank2_img));   // case counts
        assertEquals("正确答案：\n(1)4\n(2)Cat\n", ((TextView) page.findViewById(R.id.showAnswer)).getText().toString());

        List<Map<String, Object>> sheet = EvaluationDataHolder.getInstance().getItems();
        // A single empty entry at position 0 gives the answering page a slot to save into.
        sheet.clear();
        sheet.add(new HashMap<String, Object>());
        EvaluationDataHolder.getInstance().setPosition(0);
        page = template(new FillBlankFragment(), "answerSheet", "{p_id:2,et_code:3,skill_name:'Skill',index:1,praxis:[{s_id:3,stem:'?',img_url:'',"
                + "answer:'4^Cat',useranswer:'',answerCount:2}]}");
        // Types 3 into the first blank and 5 into the second.
        for (int[] blank : new int[][] {{R.id.pank_answer1, 3}, {R.id.pank_answer2, 5}}) {
            EditText e = (EditText) page.findViewById(blank[0]);
            e.requestFocus();
            e.setText("" + blank[1]);
        }
        // The first element of the saved entry's answer list holds both blanks joined by a caret:
        // 3^5.
        assertEquals("3^5", ((Map<?, ?>) ((List<?>) sheet.get(0).get("answer")).get(0)).get("answer"));
    }

    @Test
    public void rAnUntouchedBlankIsSavedEmpty() throws Exception {
        List<Map<String, Object>> sheet = EvaluationDataHolder.getInstance().getItems();
        sheet.clear();
        sheet.add(new HashMap<String, Object>());
        EvaluationDataHolder.getInstance().setPosition(0);
        View page = template(new FillBlankFragment(), "answerSheet", "{p_id:2,et_code:3,skill_name:'Skill',index:1,praxis:[{s_id:3,stem:'?',img_url:'',"
                + "answer:'4^Cat',useranswer:'',answerCount:2}]}");
        EditText first = (EditText) page.findViewById(R.id.pank_answer1);
        first.requestFocus();
        first.setText("4");   // the second blank left as it is
        // The untouched second blank leaves an empty part after the caret, giving 4^.
        assertEquals("4^", ((Map<?, ?>) ((List<?>) sheet.get(0).get("answer")).get(0)).get("answer"));
    }

    @Test
    public void rMultiPartGroupsCountAsOneResult() throws Exception {
        // et_code 4 and 5 groups are multi-part, so one right part makes the group right; the
        // et_code 1 group is not, so only its first part counts.
        String parts = "{et_code:4,index:1,praxis:[{is_correct:'0'},{is_correct:'1'}]},{et_code:5,index:2,praxis:[{is_correct:'0'},{is_correct:''}]},"
                + "{et_code:4,index:3,praxis:[{is_correct:'0'},{is_correct:'0'}]},{et_code:4,index:4,praxis:[{is_correct:''},{is_correct:''}]},"
                + "{et_code:1,index:5,praxis:[{is_correct:'0'},{is_correct:'1'}]}";
        GridView grid = results(parts);
        assertEquals("1", mark(grid, 0));   // a right part
        assertEquals("0", mark(grid, 1));   // wrong and not done: no part right
        assertEquals("0", mark(grid, 2));   // only wrong
        assertEquals("", mark(grid, 3));    // none done
        assertEquals("0", mark(grid, 4));   // not multi-part: the first part only
        // With at least one right result, the new-practice button stays enabled.
        assertTrue(((Activity) grid.getContext()).findViewById(R.id.assignment_practice).isEnabled());
        // Two single-part groups, both wrong.
        grid = results("{et_code:1,index:1,praxis:[{is_correct:'0'}]},{et_code:3,index:2,praxis:[{is_correct:'0'}]}");
        mark(grid, 0);
        mark(grid, 1);
        assertFalse(((Activity) grid.getContext()).findViewById(R.id.assignment_practice).isEnabled());   // every one wrong: no new practice
    }

    static GridView results(String groups) {
        // Wraps the groups in a question set with qcount 5 and builds the result screen straight
        // from it; qcount stays 5 even when fewer groups are passed.
        QuestionsInfo info = JSON.parseObject("{q_id:'1',sq_id:1,qcount:5,star:1,praxisList:[" + groups + "]}", QuestionsInfo.class);
        Intent i = new Intent().putExtra("QuestionsInfo", info).putExtra("TitleName", "T").putExtra("class_id", 11);
        return (GridView) Robolectric.buildActivity(AssignmentActivity.class, i).setup().get().findViewById(R.id.assignment_gview);
    }

    @Test
    public void sAnEmptyGroupBeforeOthersKeepsTheirPagesAndAnswers() throws Exception {
        StartApp.signedIn("13900000202", "123456");   // class 11 in the database
        // The middle group has an empty praxis list, and the third group must still get its own
        // page and answer slot.
        QuestionsInfo info = JSON.parseObject("{q_id:'1',sq_id:1,qcount:3,praxisList:["
                + "{p_id:1,et_code:1,index:1,praxis:[{s_id:1,stem:'?',answer:'A'}]},{p_id:2,et_code:1,index:2,praxis:[]},"
                + "{p_id:3,et_code:3,index:3,praxis:[{s_id:3,stem:'?',answer:'4',answerCount:1}]}]}", QuestionsInfo.class);
        Activity sheet = StartApp.launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.mirotec.client.ui.evaluation.ui.AnswerSheetActivity.class)
                .putExtra("QuestionsInfo", info).putExtra("TitleName", "T").putExtra("class_id", 11).putExtra("Again", "0"));
        assertEquals(3, ((ViewPager) sheet.findViewById(R.id.answer_views)).getAdapter().getCount());   // the third group has its page
        List<Map<String, Object>> answers = EvaluationDataHolder.getInstance().getItems();
        assertEquals(3, answers.size());   // one entry a group, the empty one too
        // The third entry's s_id is 3, from the third group, so the empty group did not shift the
        // later answers.
        assertEquals("3", String.valueOf(((Map<?, ?>) ((List<?>) answers.get(2).get("answer")).get(0)).get("s_id")));
    }
}
