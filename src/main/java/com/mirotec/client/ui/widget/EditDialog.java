/*
 * Shows a dialog-styled activity with one text field plus confirm and cancel buttons, launched for
 * a result through start. On confirm it returns the launching intent with "content" replaced by
 * the edited text, and any other extras such as "position" ride along. Cancel and back both return
 * RESULT_CANCELED.
 */
package com.mirotec.client.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.mirotec.client.family.R;

public class EditDialog extends Activity implements View.OnClickListener {

    private EditText contentEdit = null;
    private Button sureButton = null;
    private Button cancelButton = null;
    /**
     * This becomes null when the intent has no "content" extra; initViews checks for that before
     * filling the field.
     */
    private String content = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readContent(getIntent());
        initViews();
    }

    private void readContent(Intent intent) {
        content = intent.getStringExtra("content");
    }
    
    private void initViews() {
        setContentView(R.layout.dialog_edit);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        sureButton = (Button) findViewById(R.id.edit_sure);
        cancelButton = (Button) findViewById(R.id.edit_cancel);
        contentEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (content != null && !content.isEmpty()) {
            contentEdit.setText(content);
        }
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    
    /**
     * The context must be an Activity, because it is cast in order to start for a result. The
     * position value is not read by this dialog; it comes back unchanged in the result intent.
     */
    public static void start(Context context, int requestCode, int position, String content) {
        Intent intent = new Intent(context, EditDialog.class);
        intent.putExtra("position", position);
        intent.putExtra("content", content);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.edit_sure:
                // Reusing the launching intent returns every original extra, with "content"
                // overwritten by the text as it was typed.
                Intent data = getIntent();
                data.putExtra("content", contentEdit.getText().toString());
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.edit_cancel:
                // Routing cancel through onBackPressed gives one path that sets RESULT_CANCELED
                // before closing.
                onBackPressed();
                break;
        }
    }
}
