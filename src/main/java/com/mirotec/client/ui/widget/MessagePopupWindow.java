/*
 * A small focusable popup menu of up to five buttons, filled with addButton and shown above an
 * anchor view with showAboveAnchor. Buttons are handed out in slot order, and each one after the
 * first also reveals the icon before it, so with three buttons the first two icons show. Touching
 * outside the popup dismisses it.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mirotec.client.family.R;

/**
 * popup窗口
 */
public class MessagePopupWindow extends PopupWindow {
    private Context context;
    protected final int verticalOffset = 10;
    private final int[] location = new int[2];
    private int tapCount = 0;
    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;
    private Button fifthButton;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private ImageView thirdIcon;
    private ImageView fourthIcon;

    /**
     * Number of buttons added so far; it picks the next slot, so the first addButton uses button1.
     */
    int buttonCount = 0;

    public MessagePopupWindow(Context context) {
        this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public MessagePopupWindow(Context context, int width, int height) {
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // An empty drawable as background lets outside touches and the back key dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentView = inflater.inflate(R.layout.message_popup, null);
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        // initViews must run after setContentView because it looks the buttons up in the content
        // view.
        initViews();
    }

    private void initViews() {
        firstButton = (Button) getContentView().findViewById(R.id.button1);
        secondButton = (Button) getContentView().findViewById(R.id.button2);
        thirdButton = (Button) getContentView().findViewById(R.id.button3);
        fourthButton = (Button) getContentView().findViewById(R.id.button4);
        fifthButton = (Button) getContentView().findViewById(R.id.button5);
        firstIcon = (ImageView) getContentView().findViewById(R.id.imageView1);
        secondIcon = (ImageView) getContentView().findViewById(R.id.imageView2);
        thirdIcon = (ImageView) getContentView().findViewById(R.id.imageView3);
        fourthIcon = (ImageView) getContentView().findViewById(R.id.imageView4);
    }

    /**
     * 在锚点上方显示
     */
    public void showAboveAnchor(View anchor) {
        anchor.getLocationOnScreen(location);
        // showAsDropDown places the popup below the anchor. Subtracting the anchor height, the
        // measured popup height and pop_up_offset lifts it instead: with a 100px anchor, a 50px
        // popup and a 20px offset, yoff is -170 and the popup's bottom sits 20px above the
        // anchor's top when there is room.
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        showAsDropDown(anchor, 0,
                (int) (-anchor.getHeight() - getContentView().getMeasuredHeight()
                        - context.getResources().getDimension(R.dimen.pop_up_offset)));
    }


    /**
     * 添加按钮，最多5个按钮
     */
    public void addButton(String text, View.OnClickListener listener) {
        // nextButton reads the count before it is incremented, so calls made at counts 0, 1 and 2
        // get button1, button2 and button3.
        Button button = nextButton();
        buttonCount++;
        button.setText(text);
        button.setOnClickListener(listener);
    }

    /**
     * 获取下一个可用button
     */
    private Button nextButton() {
        Button button = null;
        switch (buttonCount) {
            case 0:
                button = firstButton;
                break;
            case 1:
                button = secondButton;
                // Adding the second button shows the first icon, and each later slot likewise
                // shows the icon just before its button.
                firstIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                button = thirdButton;
                secondIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                button = fourthButton;
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                button = fifthButton;
                fourthIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // A button becomes visible only when it is handed out, so unused slots keep the visibility
        // the layout gives them.
        button.setVisibility(View.VISIBLE);
        return button;
    }

}
