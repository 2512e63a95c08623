package com.mirotec.client.ui.evaluation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.mirotec.client.StartApp;
import com.mirotec.client.ui.evaluation.ui.EvaluationActivity;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.Backend;

/** Job E1 (learning analysis) against the replacement backend. */
@RunWith(StartApp.Runner.class)
public class EvaluationJobsTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Each test signs in anew: the application's statics and the previous test's database helper go. */
    @Before
    public void signedOut() throws Exception {
        com.mirotec.client.EdugateApplication.reset();
        java.lang.reflect.Field f = com.mirotec.client.database.DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void e1AnalysisShowsTheSeededChildsAverage() throws Exception {
        StartApp.signedIn("13900000202", "123456");   // Wang Qiang, child 301 in class 11 (seeded result)
        Activity launcher = StartApp.launcher(null);
        com.mirotec.client.EdugateApplication.setActionTargetValue(null, 301);   // the child home picks first (no broadcast: no screen of it is open)
        final Activity a = StartApp.launch(new Intent(launcher, EvaluationActivity.class).putExtra("class_id", 11));
        final Pattern average = Pattern.compile("（[1-9][0-9]*）");
        assertTrue(StartApp.texts(a), StartApp.waitFor(new Callable<Boolean>() {
            public Boolean call() { return average.matcher(StartApp.texts(a)).find(); }
        }, 15000));
    }
}
